// Stand-in for AndroidVideoCache (com.danikula.videocache): a plain file cache for media urls. The
// first getProxyUrl of a url downloads it to the cache dir on a background thread and gives the
// url back; once the file is complete getProxyUrl gives its file:// url and the url's listeners
// hear onCacheAvailable(file, url, 100) on the main thread.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(base, "video-cache");
    }

    /**
     * Unlike the library, which gives an uncached url back as an address on its local proxy and
     * caches while the player reads through it, this stub gives the url itself back and downloads
     * it on its own thread.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        download(url);
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    /** The cache file of url: the MD5 of the url, with the url's file extension. */
    private File cacheFile(String url) {
        String name;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            name = sb.toString();
        } catch (Exception e) {
            name = String.valueOf(url.hashCode());
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null && path.lastIndexOf('.') > 0 && path.length() - path.lastIndexOf('.') <= 5) {
            name += path.substring(path.lastIndexOf('.'));
        }
        return new File(cacheDir, name);
    }

    private void download(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = cacheFile(url);
                File part = new File(file.getPath() + ".download");
                boolean done = false;
                try {
                    cacheDir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    done = part.renameTo(file);
                } catch (Exception e) {
                    part.delete();
                }
                synchronized (downloading) {
                    downloading.remove(url);
                }
                if (!done) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        List<CacheListener> list;
                        synchronized (listeners) {
                            list = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<CacheListener>();
                        }
                        for (CacheListener l : list) {
                            // Listeners hear only this one call at 100 percent, where the library
                            // also reports progress while caching.
                            l.onCacheAvailable(file, url, 100);
                        }
                    }
                });
            }
        }, "HttpProxyCacheServer").start();
    }
}
