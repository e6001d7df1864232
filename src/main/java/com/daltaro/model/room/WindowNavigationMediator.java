package com.daltaro.model.room;

import c.b.a.b.a_2;

import com.c.a.b_2;
import com.c.a.c_2;
import com.c.a.d_2;

/**
 * Process-wide singleton with one relay per navigation channel. Publishers and subscribers reach
 * each other only through getInstance.
 */
public class WindowNavigationMediator {

    private static final WindowNavigationMediator MEDIATOR_INSTANCE = new WindowNavigationMediator();

    private final d_2<Room> roomChangeRelay = c_2.a();
    private final d_2<Integer> pageChangeRelay = c_2.a();
    private final d_2<String> roomDeepLinkRelay = b_2.a();
    private final d_2<WindowNavigationEvent> windowChangeEventRelay = b_2.a();

    private WindowNavigationMediator() {
        // Private constructor
    }

    public static WindowNavigationMediator getInstance() {
        return MEDIATOR_INSTANCE;
    }

    /**
     * Every subscription passes through a_2.a() before the consumer is attached. Each call adds a
     * separate subscription and returns its own handle.
     */
    public c.b.b.b_2 addRoomChangeListener(final c.b.d.d_2<Room> roomConsumer) {
        return this.roomChangeRelay.a(a_2.a()).b(roomConsumer);
    }

    public void publishRoomChange(final Room room) {
        this.roomChangeRelay.a(room);
    }

    public c.b.b.b_2 subscribeToPageChanges(final c.b.d.d_2<Integer> pageChangeConsumer) {
        return this.pageChangeRelay.a(a_2.a()).b(pageChangeConsumer);
    }

    public void publishPageChangeEvent(final Integer newPage) {
        this.pageChangeRelay.a(newPage);
    }

    /**
     * Hands out the relay itself, so holders can subscribe to it or publish on it without going
     * through this class.
     */
    public d_2<String> getRoomDeepLinkRelay() {
        return this.roomDeepLinkRelay;
    }

    public void publishRoomDeepLink(final String roomId) {
        this.roomDeepLinkRelay.a(roomId);
    }

    /**
     * Clearing publishes an empty id as an ordinary value, and listeners receive it like any other
     * room id.
     */
    public void clearRoomDeepLinkEvent() {
        this.roomDeepLinkRelay.a("");
    }

    public c.b.b.b_2 subscribeToWindowEvents(final c.b.d.d_2<WindowNavigationEvent> windowEventConsumer) {
        return this.windowChangeEventRelay.a(a_2.a()).b(windowEventConsumer);
    }

    public void publishWindowChangeEvent(final WindowNavigationEvent event) {
        this.windowChangeEventRelay.a(event);
    }

    /**
     * The new event has a null room and -1 indexes, which WindowNavigationEvent defines as a reset
     * of the selection.
     */
    public void clearWindowChangeEvent() {
        final WindowNavigationEvent event = new WindowNavigationEvent();

        this.windowChangeEventRelay.a(event);
    }
}
