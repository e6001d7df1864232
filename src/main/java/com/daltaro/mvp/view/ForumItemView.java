/*
 * Declares what one forum entry supports for both ViewedContent and ForumChat data: setAvatar,
 * setContent and setReplyButtonOnClickListener are overloaded for either type, and two initialize
 * methods take a ForumItemView named forumErrorListener. Further calls toggle likes, long clicks,
 * reply and retry buttons, message text and VIP marking, expose Tracking, and open cinema and pay
 * gate screens.
 */
package com.daltaro.mvp.view;

import android.app.Activity;

import com.daltaro.adapters.viewholders.livechat.ChatViewHolder;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;

import java.util.Map;

public interface ForumItemView
{
    void markUserNonVip();

    void showToast(int stringId);

    /**
     * Receives the Activity at detach time.
     */
    void onViewDetached(Activity activity);

    void disableLongClick();

    void enableLongClick(ViewedContent viewedContent);

    void setAvatarAndWeight(ForumChat forumChat);

    void disableLikes();

    Tracking getTracking();

    /**
     * Takes a ForumItemView as the listener argument, along with the content and a
     * ForumContentRetry.
     */
    void initializeForumContent(ForumItemView forumErrorListener, ViewedContent viewedContent, ForumContentRetry contentRetry);

    void startCinemaActivity(ViewedContent viewedContent, String type, String name);

    void setPostRetryButton(ViewedContent viewedContent);

    void hideRetryButtonCaptionPadding();

    /**
     * Both heart methods take the vote count as an int, a separate votes string and the content
     * id; they differ only in the heart state they name.
     */
    void enableLikesHeartDeselected(int viewedContentVotes, String votesString, String contentId);

    void enableLikesHeartSelected(int viewedContentVotes, String votesString, String contentId);

    /**
     * Overloaded on ViewedContent and ForumChat, so the compiler picks by static argument type,
     * and a bare null argument is ambiguous without a cast.
     */
    void setReplyButtonOnClickListener(ViewedContent viewedContent);

    /**
     * Overloaded the same way as setAvatar, so a bare null argument needs a cast.
     */
    void setContent(ViewedContent viewedContent);

    void setAvatar(ViewedContent viewedContent);

    void createLinks(Map<String, String> urlMap);

    void showReplyButton();

    void hideReplyButton();

    /**
     * Both button listeners are types nested in ChatViewHolder, so implementations depend on that
     * class.
     */
    void setDeleteButtonClickListener(ChatViewHolder.DeleteButtonClickListener deleteButtonClickListener);

    void setRetryButtonClickListener(ChatViewHolder.RetryButtonClickListener retryButtonClickListener);

    void initializeForumChat(ForumItemView forumErrorListener, ForumChat forumChat);

    void setAvatar(ForumChat forumChat);

    void setReplyButtonOnClickListener(ForumChat forumChat);

    void setContent(ForumChat forumChat);

    void clearMessage();

    void setMessage(String message);

    void hideRetryButton();

    void launchPayGate(ContentReference contentReference);

    void setWeight(ViewedContent viewedContent);

    void markUserVip();
}
