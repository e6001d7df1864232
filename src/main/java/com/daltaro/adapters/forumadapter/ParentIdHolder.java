/*
 * Keeps one parent id string per thread behind static methods; a thread that never set one reads
 * "unknown_parent".
 */
package com.daltaro.adapters.forumadapter;

public class ParentIdHolder {

    private static final String UNKNOWN_PARENT_ID = "unknown_parent";

    private static ThreadLocal<String> holder = new ThreadLocal<String>() {
        @Override
        public String initialValue() {
            return UNKNOWN_PARENT_ID;
        }
    };

    public static String get() {
        return holder.get();
    }

    public static void setParentId(String parentId) {
        holder.set(parentId);
    }

}
