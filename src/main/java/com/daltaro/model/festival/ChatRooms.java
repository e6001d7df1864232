package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.room.ChatRoom;

import java.util.List;

/**
 * The chat rooms listed in the side navigation.
 */
public class ChatRooms extends Entity {

    private static final long serialVersionUID = 1273463043902520921L;

    private List<ChatRoom> rooms;

    public List<ChatRoom> getRooms() {
        return rooms;
    }
}
