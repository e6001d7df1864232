/*
 * Keeps one process-wide Volley request queue, created when the class is first used and started at
 * once. Callers enqueue requests through addToRequestQueue and Volley runs them on its own worker
 * threads.
 */
package com.daltaro.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.daltaro.VictoriousApp;

/**
 * Singleton for creating and holding reference to a Volley manager for requests.
 */
class VolleyManagerSingleton {

    private static final VolleyManagerSingleton sInstance = new VolleyManagerSingleton();

    private final RequestQueue mRequestQueue;

    private VolleyManagerSingleton() {
        // The cache lives in the app cache directory and is capped at 1024 * 1024 = 1,048,576
        // bytes.
        DiskBasedCache cache = new DiskBasedCache(VictoriousApp.getAppContext().getCacheDir(), 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);
        // Without start(), added requests would sit in the queue and never be dispatched.
        mRequestQueue.start();
    }

    public static VolleyManagerSingleton getInstance() {
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

}
