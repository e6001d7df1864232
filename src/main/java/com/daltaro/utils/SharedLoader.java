/*
 * Provides one process-wide image loader subclass, created on the first getInstance call through
 * the holder's class initialization, which runs only once.
 */
package com.daltaro.utils;

public class SharedLoader extends com.nostra13.universalimageloader.core.ImageLoader  {

    /**
     * Private, so the holder is the only place an instance is made.
     */
    private SharedLoader() {}

    public static SharedLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final SharedLoader INSTANCE = new SharedLoader();
    }
}
