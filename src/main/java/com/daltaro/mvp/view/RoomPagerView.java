/*
 * Declares paging over rooms: the selected page is read and written by int position, top and
 * regular room views are set from a Class and a Room, and there are calls for removal, FTUE
 * display and back navigation.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.room.Room;

public interface RoomPagerView extends ComponentAwareHandler
{
    void setSelectedPage(int position);

    /**
     * IllegalAccessException and InstantiationException are checked exceptions, so every caller
     * must catch or rethrow them; ClassCastException is unchecked and needs no handling.
     */
    void setTopRoomView(Class<?> roomViewClass, Room room) throws IllegalAccessException, InstantiationException, ClassCastException;

    void removeRoomView();

    /**
     * Has the same throws clause as setTopRoomView, with the same handling duty for callers.
     */
    void setRoomView(Class<?> roomViewClass, Room room) throws IllegalAccessException, InstantiationException, ClassCastException;

    int getSelectedPage();

    void showFTUE();

    void navigateBack();
}
