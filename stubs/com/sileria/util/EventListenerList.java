// Stand-in for the Sileria toolkit (not served by any registry): EventListenerList keeps
// (key, listener) pairs; getListenerList returns them flat, key at even indexes, as a snapshot
// that later changes do not touch.
package com.sileria.util;

import java.util.Arrays;

public class EventListenerList {

    private static final Object[] EMPTY = new Object[0];

    private Object[] list = EMPTY;

    public Object[] getListenerList() {
        return list;
    }

    public synchronized void add(Object key, Object listener) {
        Object[] next = Arrays.copyOf(list, list.length + 2);
        next[list.length] = key;
        next[list.length + 1] = listener;
        list = next;
    }

    /** Removes the last pair of this key and listener, if any. */
    public synchronized void remove(Object key, Object listener) {
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i + 1] == listener && (key == null ? list[i] == null : key.equals(list[i]))) {
                Object[] next = new Object[list.length - 2];
                System.arraycopy(list, 0, next, 0, i);
                System.arraycopy(list, i + 2, next, i, list.length - i - 2);
                list = next;
                return;
            }
        }
    }

    /** Removes every pair of this listener, whatever its key. */
    public synchronized void removeAll(Object listener) {
        Object[] next = new Object[list.length];
        int n = 0;
        for (int i = 0; i < list.length; i += 2) {
            if (list[i + 1] != listener) {
                next[n++] = list[i];
                next[n++] = list[i + 1];
            }
        }
        list = n == 0 ? EMPTY : Arrays.copyOf(next, n);
    }
}
