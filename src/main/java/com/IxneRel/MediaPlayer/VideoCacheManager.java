package com.IxneRel.MediaPlayer;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * One local caching proxy for the whole app, so every player shares the same cache.
 */
public class VideoCacheManager {
    private static HttpProxyCacheServer sProxy = null;

    public static HttpProxyCacheServer getProxy(Context context) {
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sProxy;
    }
}
