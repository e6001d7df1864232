/*
 * Holds one shared record of the current chat room, plus the trigger and content id that go with
 * it, and turns them into a URI through UriParser. Setting the room wipes the trigger and the
 * content, so the room has to be set before the trigger.
 */
package com.daltaro.utils;

import com.daltaro.StringUtils;
import com.daltaro.net.UriParser;

/**
 * Keeps the chat room, trigger and content id used to build a URI.
 */
public class ChatRoomTracker {

    private static ChatRoomTracker instance;

    String trigger;

    String contentId;

    private String roomId;

    public static ChatRoomTracker getInstance() {
        if (instance == null) {
            instance = new ChatRoomTracker();
        }
        return instance;
    }

    public void setRoom(String roomId) {
        this.roomId = roomId;
        trigger = null;
        contentId = null;
    }

    public void setTriggerAndContent(String trigger, String contentId) {
        this.trigger = trigger;
        this.contentId = contentId;
    }

    public void setTrigger(String trigger) {
        setTriggerAndContent(trigger, null);
    }

    public String buildUri(String source) {
        // Returns an empty string unless both the room and the trigger are non-empty; a null
        // content id is passed on as an empty string.
        return (!StringUtils.isEmpty(roomId) && !StringUtils.isEmpty(trigger)) ?
                new UriParser(source)
                        .roomId(roomId)
                        .trigger(trigger)
                        .contentId(contentId == null ? "" : contentId)
                        .parse()
                : "";
    }

}
