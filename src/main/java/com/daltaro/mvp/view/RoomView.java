/*
 * Declares one setter generic over a Room subtype, so each implementation fixes T.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.room.Room;

public interface RoomView<T extends Room>
{
    void setRoom(T room);
}
