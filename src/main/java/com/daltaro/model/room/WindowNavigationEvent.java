package com.daltaro.model.room;

/**
 * A newly constructed event resets everything, with room null and both indexes at -1. Any field
 * left unset keeps its reset value. An event that sets only a room therefore also resets the
 * window and section selection.
 */
public class WindowNavigationEvent {

    // The room that will now be selected.  If value is null, any current selection is reset.
    private Room room;

    // The index of the window that will now be selected.  If value is -1, any current selection is reset.
    private int windowIndex = -1;

    // The index of the section that will now be selected.  If value is -1, any current selection is reset.
    private int sectionIndex = -1;

    public Room getRoom() {
        return room;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setRoom(final Room room) {
        this.room = room;
    }

    public void setWindowIndex(final int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setSectionIndex(final int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    @Override
    public String toString() {
        return "WindowNavigationEvent{" +
               "room=" + room +
               ", windowIndex=" + windowIndex +
               ", sectionIndex=" + sectionIndex +
               '}';
    }
}
