/*
 * Keeps a current feed name per thread. Each thread first sees the default name, and a value set
 * on one thread is not visible to others.
 */
package com.daltaro.utils;

public class FeedContext {


    /**
     * initialValue runs lazily on a thread's first get, so a set before any get means the default
     * is never produced.
     */
    private static ThreadLocal<String> currentFeed = new ThreadLocal<String>() {
        @Override public String initialValue() {
            return defaultFeed();
        }

        public String defaultFeed() {
            return "main_feed";
        }
    };


    public static String getCurrentFeed() {
        return currentFeed.get();
    }

    public static void setCurrentFeed(String feedName) {
        currentFeed.set(feedName);
    }


}
