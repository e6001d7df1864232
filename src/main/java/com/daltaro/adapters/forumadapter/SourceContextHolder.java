/*
 * Keeps one source context string per thread behind static methods; a thread that has not set one
 * reads "unknown_context", and setting it affects only the calling thread.
 */
package com.daltaro.adapters.forumadapter;

public class SourceContextHolder {

    private static final String UNKNOWN_CONTEXT = "unknown_context";

    private static ThreadLocal<String> holder = new ThreadLocal<String>() {
        @Override
        public String initialValue() {
            return UNKNOWN_CONTEXT;
        }
    };

    public static String get() {
        return holder.get();
    }

    public static void setSourceContext(String sourceContext) {
        holder.set(sourceContext);
    }

}
