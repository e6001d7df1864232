/*
 * Shows a list of ForumChat events by turning each event's numeric type and ownership into a
 * ForumAdapter view type, then binding the event through the holder's ForumItemView interface. The
 * list is kept by reference, so code that changes it must notify the adapter itself.
 */
package com.daltaro.adapters.forumadapter;

import android.support.v7.widget.RecyclerView;

import com.daltaro.mvp.view.ForumItemView;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.presenters.ForumFeedPresenter;

import java.util.List;

public class ForumChatAdapter extends ForumAdapter {

    private List<ForumChat> forumChatEvents;

    public ForumChatAdapter(List<ForumChat> forumChatEvents, ForumFeedPresenter presenter) {
        super(presenter);
        this.forumChatEvents = forumChatEvents;
    }

    @Override
    @EventType
    public int getItemViewType(int position) {

        ForumChat event = forumChatEvents.get(position);
        boolean isSelf = event.isOwnContent();

        @EventType int eventType;
        // Codes 0 to 3 pick the text, image, gif and video types for the sender's side; 4 and
        // every other value give UNKNOWN.
        switch (event.getEventType()) {

            case 0:
                eventType = (isSelf ? SELF_TEXT : OTHER_TEXT);
                break;

            case 1:
                eventType = (isSelf ? SELF_IMAGE : OTHER_IMAGE);
                break;

            case 2:
                eventType = (isSelf ? SELF_GIF : OTHER_GIF);
                break;

            case 3:
                eventType = (isSelf ? SELF_VIDEO : OTHER_VIDEO);
                break;

            case 4:
                eventType = UNKNOWN;
                break;

            default:
                eventType = UNKNOWN;
                break;
        }
        return eventType;
    }

    public List<ForumChat> getForumChatEvents() {
        return forumChatEvents;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // UNKNOWN rows are left unbound.
        if (holder.getItemViewType() != UNKNOWN) {
            ForumItemView forumItemView = (ForumItemView) holder;
            forumItemView.initializeForumChat(forumItemView, forumChatEvents.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return forumChatEvents == null ? 0 : forumChatEvents.size();
    }

    @Override
    public ContentItemPresenter.ToggleListener getVoteCallback() {
        // Chat rows have no vote toggle listener.
        return null;
    }
}
