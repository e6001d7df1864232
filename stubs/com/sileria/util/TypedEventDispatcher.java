// Stand-in for the Sileria toolkit (not served by any registry): TypedEventDispatcher keeps
// listeners of one type, each for one event or (key null) for every event; subclasses walk
// `listeners` to notify them.
package com.sileria.util;

public class TypedEventDispatcher<L, E> {

    protected final EventListenerList listeners = new EventListenerList();
    private final Class<L> listenerType;

    public TypedEventDispatcher(Class<L> listenerType) {
        this.listenerType = listenerType;
    }

    /** Listens to the given events, or to every event when none is given. */
    public void addListener(L listener, E... events) {
        listenerType.cast(listener);
        if (events.length == 0) {
            listeners.add(null, listener);
        }
        for (E event : events) {
            listeners.add(event, listener);
        }
    }

    /** Stops the listener's registrations for the given events, or all of them when none is given. */
    public void removeListener(L listener, E... events) {
        if (events.length == 0) {
            listeners.removeAll(listener);
        }
        for (E event : events) {
            listeners.remove(event, listener);
        }
    }
}
