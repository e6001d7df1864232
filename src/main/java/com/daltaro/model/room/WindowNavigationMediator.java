/*
 * A process-wide hub, reached through getInstance, that passes room, page, deep-link and
 * window-navigation events between parts of the app over RxRelay relays. Room and page changes use
 * PublishRelay, so only the subscribers present at publish time see them. Deep links and window
 * events use BehaviorRelay, so a new subscriber first receives the latest value. The clear methods
 * overwrite that held value.
 */
package com.daltaro.model.room;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

public class WindowNavigationMediator {

    private static final WindowNavigationMediator MEDIATOR_INSTANCE = new WindowNavigationMediator();

    private final Relay<Room> roomChangeRelay = PublishRelay.create();
    private final Relay<Integer> pageChangeRelay = PublishRelay.create();
    private final Relay<String> roomDeepLinkRelay = BehaviorRelay.create();
    private final Relay<WindowNavigationEvent> windowChangeEventRelay = BehaviorRelay.create();

    private WindowNavigationMediator() {
        // Private constructor
    }

    public static WindowNavigationMediator getInstance() {
        return MEDIATOR_INSTANCE;
    }

    /**
     * Every subscription passes through mainThread() before the consumer is attached. Each call adds a
     * separate subscription and returns its own handle.
     */
    public io.reactivex.disposables.Disposable addRoomChangeListener(final io.reactivex.functions.Consumer<Room> roomConsumer) {
        // Keep the returned Disposable and dispose it when the listener's owner goes away;
        // otherwise the relay keeps the consumer for as long as the singleton lives.
        return this.roomChangeRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(roomConsumer);
    }

    public void publishRoomChange(final Room room) {
        this.roomChangeRelay.accept(room);
    }

    public io.reactivex.disposables.Disposable subscribeToPageChanges(final io.reactivex.functions.Consumer<Integer> pageChangeConsumer) {
        return this.pageChangeRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(pageChangeConsumer);
    }

    public void publishPageChangeEvent(final Integer newPage) {
        this.pageChangeRelay.accept(newPage);
    }

    public Relay<String> getRoomDeepLinkRelay() {
        // Returned without observeOn, so subscribers attached through it are called on whatever
        // thread publishes.
        return this.roomDeepLinkRelay;
    }

    public void publishRoomDeepLink(final String roomId) {
        this.roomDeepLinkRelay.accept(roomId);
    }

    public void clearRoomDeepLinkEvent() {
        this.roomDeepLinkRelay.accept("");
    }

    public io.reactivex.disposables.Disposable subscribeToWindowEvents(final io.reactivex.functions.Consumer<WindowNavigationEvent> windowEventConsumer) {
        return this.windowChangeEventRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(windowEventConsumer);
    }

    public void publishWindowChangeEvent(final WindowNavigationEvent event) {
        this.windowChangeEventRelay.accept(event);
    }

    public void clearWindowChangeEvent() {
        // A fresh event has a null room and both indices at -1, which the event class defines as
        // resetting any current selection.
        final WindowNavigationEvent event = new WindowNavigationEvent();

        this.windowChangeEventRelay.accept(event);
    }
}
