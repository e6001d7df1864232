/*
 * Declares operations on a list of ViewedContent entries: appending and prepending lists, removing
 * or updating one entry by int position, setting heart state, scrolling, and showing or hiding a
 * new-messages indicator. It also hands out the backing list, the RecyclerView, the
 * ForumFeedPresenter and a live chat callback.
 */
package com.daltaro.mvp.view;

import android.support.v7.widget.RecyclerView;

import com.daltaro.fragments.ForumChatFragment;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.presenters.ForumFeedPresenter;
import com.daltaro.support.ReplyClickListener;
import com.daltaro.utils.ForumCallbacks;

import java.util.List;

public interface ContentListView
{
    void setContentList();

    void setReverseLayout();

    void setSourceContext(String sourceContext);

    void appendContentList(int i, List<ViewedContent> list);

    void prependContentList(List<ViewedContent> list);

    boolean isScrollAtBottom();

    void updateVoteLabel(int itemPosition, int votes);

    void setChatList();

    void removeContent(int itemPosition);

    ForumChatFragment.ChatCallback getLiveChatCallback();

    void autoScroll(int itemPosition);

    void setReplyListener(ReplyClickListener replyClickListener);

    void enablePagination();

    void setupNewMessageButton(NewItemButton newItemButton);

    /**
     * Returns the entries as a List<ViewedContent>, which callers can pair with the position-based
     * methods here.
     */
    List<ViewedContent> getContentList();

    void setHeartSelected(int itemPosition);

    void setHeartDeselected(int itemPosition);

    void setParentContentId(String contentId);

    void setControllerEventsListener(ForumCallbacks.ForumErrorListener forumErrorListener);

    /**
     * Takes the entries to clean in the same ViewedContent type the list holds.
     */
    void cleanOptimisticContent(List<ViewedContent> videos);

    void scrollToBottomLiveChat();

    /**
     * Exposes the support RecyclerView widget itself, so callers can reach it beyond this
     * interface.
     */
    RecyclerView getRecyclerView();

    void onContentVoted(ViewedContent content);

    void onContentFlagged(ViewedContent content);

    void onContentDeleted(String contentId);

    /**
     * Exposes the ForumFeedPresenter to whoever holds the view.
     */
    ForumFeedPresenter getPresenter();

    /**
     * Lets a caller check the indicator before choosing showNewMessagesView or
     * hideNewMessagesView.
     */
    boolean isNewMessagesVisible();

    void showNewMessagesView();

    void hideNewMessagesView();
}
