package com.IxneRel.Common;

import com.loopj.android.http.AsyncHttpClient;

/**
 * One client shared by the list queries, so a screen can cancel all its pending requests at once.
 */
public class CAsyncHttpClient {
    public static AsyncHttpClient HttpClient = new AsyncHttpClient();

    static {
        // Same header as the clients the app builds for each request.
        HttpClient.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
    }
}
