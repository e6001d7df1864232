/*
 * Shows one chat room's title in the side navigation list, highlights it when selected, and passes
 * taps to the side navigation presenter. The click listener is attached once in the constructor
 * and reads the room and position fields that populate overwrites on every bind, so a tap always
 * reports the room bound most recently.
 */
package com.daltaro.adapters.viewholders.leftnav;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.presenters.SideNavPresenter;

public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
    private TextView roomName;
    private SideNavPresenter presenter;
    private ChatRoom room;
    private int relativePosition;
    private int selectedColor;

    public ChatRoomViewHolder(View itemView, SideNavPresenter presenter, Font font, int styleResId, int selectedColor) {
        super(itemView);
        this.presenter = presenter;
        this.selectedColor = selectedColor;
        roomName = (TextView) itemView.findViewById(R.id.chat_room_name);
        UIFactory.applyFont(roomName, font, styleResId);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomViewHolder.this.presenter.selectChatRoom(room, relativePosition);
            }
        });
    }

    public void populate(ChatRoom room, boolean isSelected, int relativePosition) {
        this.room = room;
        this.relativePosition = relativePosition;
        roomName.setText(room.getTitle());
        //set selected color
        if (isSelected) {
            itemView.setBackgroundColor(selectedColor);
        } else {
            // Color 0 is fully transparent, which clears a highlight left over from an earlier
            // bind of this recycled view.
            itemView.setBackgroundColor(0);
        }
    }
}
