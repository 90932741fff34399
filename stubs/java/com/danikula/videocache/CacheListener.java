// Stand-in for AndroidVideoCache (com.danikula.videocache): told when a url's cache file is ready.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
