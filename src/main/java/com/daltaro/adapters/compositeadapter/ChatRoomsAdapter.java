/*
 * Feeds a RecyclerView side-navigation list made of an optional header row, one row per chat room
 * and an always-present footer. The header exists only when the header string is non-empty, and
 * item count, view type, binding, selection and range notifications all shift chat-room indices by
 * one in that case. Styling from the setters is captured when view holders are created. setHeader
 * sends no notification, so it belongs before setChatRooms, which computes its offset from the
 * current header.
 */
package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.EmptyViewHolder;
import com.daltaro.adapters.viewholders.leftnav.ChatRoomViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavHeaderViewHolder;
import com.daltaro.model.Font;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.presenters.SideNavPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatRoomsAdapter extends RecyclerView.Adapter {

    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int CHAT_ROOM = 5;

    private SideNavPresenter leftNavPresenter;
    /**
     * Adapter position of the highlighted row, header included; -1 means nothing has been selected
     * yet.
     */
    private int selected = -1;
    private List<ChatRoom> chatRooms;
    private String header;

    private Font headerFont;
    private int headerColor;
    private Font chatRoomFont;
    private int chatRoomTextColor;
    private int backgroundColor;

    public ChatRoomsAdapter(SideNavPresenter leftNavPresenter) {
        this.leftNavPresenter = leftNavPresenter;
        chatRooms = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case HEADER:
                view = layoutInflater.inflate(R.layout.left_nav_header_view, parent, false);
                viewHolder = new LeftNavHeaderViewHolder(view, headerFont, headerColor);
                break;
            case FOOTER:
                view = layoutInflater.inflate(R.layout.left_nav_footer, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            case CHAT_ROOM:
                view = layoutInflater.inflate(R.layout.left_nav_chat_room_view, parent, false);
                viewHolder = new ChatRoomViewHolder(view, leftNavPresenter, chatRoomFont,
                        chatRoomTextColor, backgroundColor);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case HEADER:
                ((LeftNavHeaderViewHolder) viewHolder).populate(header);
                break;
            case CHAT_ROOM:
                // Selection is compared against the raw adapter position before the header shift
                // below, matching how setSelected stores it.
                boolean isSelected = selected == position;
                // With a header, the prefix decrement turns the adapter position into a list
                // index, and the decremented value is what populate receives; e.g. position 2
                // binds chatRooms.get(1) and passes 1.
                ChatRoom chatRoom = !StringUtils.isEmpty(header) ? chatRooms.get(--position) : chatRooms.get(position);
                ((ChatRoomViewHolder) viewHolder).populate(chatRoom, isSelected, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int numChatRooms = chatRooms.size();
        if (!StringUtils.isEmpty(header)) {
            numChatRooms++;
        }
        numChatRooms++; //For Footer no matter what
        return numChatRooms;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !StringUtils.isEmpty(header)) {
            return HEADER;
        } else if (position == chatRooms.size() + (StringUtils.isEmpty(header) ? 0 : 1)) {
            return FOOTER;
        } else {
            return CHAT_ROOM;
        }
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSelected(int position) {
        if (!StringUtils.isEmpty(header)) {
            position++;
        }
        // The previous row is rebound first so its highlight clears, then the new row is rebound
        // to show it.
        if (selected >= 0) {
            notifyItemChanged(selected);
        }
        selected = position;
        notifyItemChanged(selected);
    }

    public void setChatRooms(Collection<ChatRoom> chatRooms) {
        int offset = !StringUtils.isEmpty(header) ? 1 : 0;
        // Removal is announced with the old size before clearing, and insertion with the new size
        // after filling, both starting after the header so row 0 is left untouched.
        notifyItemRangeRemoved(offset, this.chatRooms.size());
        this.chatRooms.clear();
        this.chatRooms.addAll(chatRooms);
        notifyItemRangeInserted(offset, chatRooms.size());
    }

    public void setHeaderStyle(Font headerFont, int headerColor) {
        this.headerFont = headerFont;
        this.headerColor = headerColor;
    }

    public void setChatRoomStyle(Font chatRoomFont, int chatRoomTextColor, int backgroundColor) {
        this.chatRoomFont = chatRoomFont;
        this.chatRoomTextColor = chatRoomTextColor;
        this.backgroundColor = backgroundColor;
    }
}
