/*
 * Binds forum feed rows, whether posts (ViewedContent) or chat messages (ForumChat), onto a
 * ForumItemView and handles their reply, like, open and tracking actions. Feed mode and upvote
 * type are copied from the host ForumFeedPresenter when the presenter is built. Reply clicks are
 * sent to the host's chat callback, and like toggles go to host.applyVote through
 * PresenterDelegate. Each bind call replaces the view field, so openContent, updateLikes and the
 * other field-based methods act on the most recently bound row. CacheReadyReceiver tells a video
 * listener when its cached file is available.
 */
package com.daltaro.presenters;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapters.forumadapter.ParentIdHolder;
import com.daltaro.adapters.forumadapter.SourceContextHolder;
import com.daltaro.adapters.viewholders.livechat.ChatVideoViewHolder;
import com.daltaro.adapters.viewholders.livechat.ChatViewHolder;
import com.daltaro.vip.VipGate;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.TotalEngagements;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewerEngagements;
import com.daltaro.mvp.view.ForumItemView;
import com.daltaro.net.Requests;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.FeedContext;
import com.daltaro.video.VideoDownloadCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ContentItemPresenter implements ChatViewHolder.ReplyButtonClickListener
{
    /**
     * Mode 4 hides reply buttons and makes getSourceName choose between "hashtag" and "favorite";
     * every other value counts as the main feed.
     */
    private int feedMode = 0;
    private String screenType;
    private ToggleListener toggleListener;
    ForumItemView view;
    private ForumFeedPresenter host;

    /**
     * Builds a reply addressed to the post author's username. A reply tap ping is sent only when
     * the main forum screen's chat feed defines reply tracking; it carries the content's room id
     * and the time since first boot.
     */
    @Override
    public void onReplyButtonClicked(ViewedContent viewedContent)
    {
        String source = viewedContent.getAuthor().getUsername();
        Reply reply = new Reply(source);
        host.getChatCallback().onReplyClick(reply);

        String roomId = viewedContent.getContent().getRoomId();

        Tracking tracking = ComponentFacade.getMainForumScreen().getChatFeed().getReplyTracking();

        if (tracking != null) {
            Requests.sendTrackingPingWithSessionTime(tracking.getButtonTap(), roomId, BaseActivity.timeSinceFirstBoot());
        }
    }

    /**
     * Chat replies carry the user id, the username and the quoted text. They are pinged with the
     * fixed room "vip_chat" using the VIP forum screen's tracking.
     */
    @Override
    public void onReplyButtonClicked(ForumChat chat)
    {
        ForumUser user = chat.getUser();
        String userId = user.getId();
        String userName = user.getUsername();
        String replyMessage = chat.getText();

        Reply reply = new Reply(userId, userName, replyMessage);

        host.getChatCallback().onReplyClick(reply);

        Tracking tracking = ComponentFacade.getVipForumScreen().getChatFeed().getReplyTracking();

        if (tracking != null) {
            Requests.sendTrackingPingWithSessionTime(tracking.getButtonTap(), "vip_chat",
                    BaseActivity.timeSinceFirstBoot());
        }
    }

    /**
     * Connects the view's like toggles to the host without giving the view the host itself.
     */
    static class PresenterDelegate implements ToggleListener {
        private ForumFeedPresenter host;
        PresenterDelegate(ForumFeedPresenter host) {
            this.host = host;
        }

        @Override
        public void notifyLike(String roomId, boolean valid) {
            this.host.applyVote(roomId, valid);
        }
    }

    public interface ToggleListener {
        void notifyLike(String roomId, boolean valid);
    }

    /**
     * Feed type and upvote type are read once here, so later changes on the host are not seen by
     * this presenter.
     */
    public ContentItemPresenter(ForumFeedPresenter host) {
        this.feedMode = host.getFeedType();
        this.screenType = host.getUpvoteType();
        this.toggleListener = new PresenterDelegate(host);
        this.host = host;
    }

    public ToggleListener getToggleListener() {
        return toggleListener;
    }

    public void bindContent(ForumItemView view, ViewedContent content, ForumContentRetry fragment) {
        // Assigned first, because updateLikes, bindReplyButton and updateLongClick below all act
        // on the field and not on the parameter.
        this.view = view;

        view.setAvatar(content);
        view.setWeight(content);

        if (content.getAuthor().getVip().isActive()) {
            view.markUserVip();
        } else {
            view.markUserNonVip();
        }

        // A null fragment hides both the retry button and the padding kept for its caption.
        if (fragment == null) {
            view.hideRetryButton();
            view.hideRetryButtonCaptionPadding();
        } else {
            view.setPostRetryButton(content);
        }

        updateLikes(content, screenType);
        view.setContent(content);

        bindReplyButton(content);
        updateLongClick(content);
    }

    public void bindChat(ForumItemView view, ForumChat chat) {
        this.view = view;
        // Chat rows always call updateLikes with null, so likes are disabled for every chat
        // message.
        this.view.setAvatarAndWeight(chat);
        this.view.setAvatar(chat);

        updateLikes(null, screenType);
        updateReplyButton(chat);

        view.setContent(chat);
    }

    public void updateLongClick(ViewedContent viewedContent) {
        // Type matching ignores case, so "Sticker" also disables long click.
        if (!"sticker".equalsIgnoreCase(viewedContent.getContent().getType())) {
            view.enableLongClick(viewedContent);
        } else {
            view.disableLongClick();
        }
    }

    void bindReplyButton(ViewedContent content) {
        switch (feedMode) {
            case 4: {
                view.hideReplyButton();
                break;
            }
            default: {
                view.showReplyButton();
                view.setReplyButtonOnClickListener(content);
            }
        }
    }

    void updateReplyButton(ForumChat chat) {
        // The reply button is shown only when the logged-in user's access level is "API_OWNER", in
        // any case.
        if ("API_OWNER".equalsIgnoreCase(Model.getInstance().getUserLogin().getAccessLevel())) {
            view.showReplyButton();
            view.setReplyButtonOnClickListener(chat);
        } else {
            view.hideReplyButton();
        }
    }

    /**
     * Acts on the view parameter and does not change the view field.
     */
    public void bindMessage(ForumItemView view, ViewedContent content) {
        Content contentObject = content.getContent();
        String umessage = contentObject.getTitle();

        // An empty title clears any message left on a reused row; otherwise the message is set and
        // links are built from the content's user tags.
        if (!StringUtils.isEmpty(umessage)) {
            Map<String, String> tags = contentObject.getUserTags();
            view.setMessage(umessage);
            view.createLinks(tags);
        } else {
            view.clearMessage();
        }
    }

    // region data binding update
    public void openContent(ViewedContent content) {
        Content contentObject = content.getContent();
        // An optimistic item only shows a toast. VIP content opens the pay gate and records a
        // "tile" trigger. Only other content opens the cinema screen and sends a click ping.
        if (contentObject.isOptimistic()) {
            view.showToast(R.string.msg_content_being_processed);
        } else if (VipGate.isVipContent(content)) {
            ChatRoomTracker.getInstance()
                    .setTriggerAndContent("tile", contentObject.getId());
            view.launchPayGate(contentObject);
        } else {
            // The current feed is set before the click ping, because trackCellClick reads it back
            // as the parent id.
            FeedContext.setCurrentFeed(getSourceName());
            view.startCinemaActivity(content, ParentIdHolder.get(), SourceContextHolder.get());
            trackCellClickWithContext(view.getTracking());
        }
    }

    public void updateLikes(ViewedContent viewedContent, String screenType) {
        if (viewedContent == null) {
            view.disableLikes();
            return;
        }

        TotalEngagements totalEngagements = viewedContent.getTotalEngagements();
        ViewerEngagements viewerEngagements = viewedContent.getViewerEngagements();
        Content contentObject = viewedContent.getContent();

        // Likes are shown only on "basic" screens and only when totals, the viewer's state and
        // content are all present; otherwise they are disabled.
        if (!"basic".equals(screenType) || totalEngagements == null || viewerEngagements == null || contentObject == null) {
            view.disableLikes();
            return;
        }

        int likeCount = totalEngagements.getLikes();

        // The heart starts selected when the viewer already likes the item; the count, content id
        // and room id go to the view in both cases.
        if (viewerEngagements.isLiking()) {
            view.enableLikesHeartSelected(likeCount, contentObject.getId(), contentObject.getRoomId());
        } else {
            view.enableLikesHeartDeselected(likeCount, contentObject.getId(), contentObject.getRoomId());
        }
    }
    // endregion

    // region tracking
    public void trackCellClick(Tracking tracking) {
        // Unlike the other pings, the parent id here is the current feed name and not
        // ParentIdHolder.
        if (tracking != null) {
            Requests.sendTrackingPingWithParentId(tracking.getCellClick(), FeedContext.getCurrentFeed());
        }
    }

    public void trackCellLoad(Tracking tracking) {
        if (tracking != null) {
            Requests.sendTrackingPingWithParentId(tracking.getCellLoad(), ParentIdHolder.get());
        }
    }

    public void trackCellView(Tracking tracking) {
        if (tracking != null) {
            Requests.sendTrackingPingWithParentId(tracking.getCellView(), ParentIdHolder.get());
        }
    }

    public void trackViewStop(Tracking tracking) {
        if (tracking != null) {
            Requests.sendTrackingPingWithParentId(tracking.getViewStop(), ParentIdHolder.get());
        }
    }

    public void trackCellClickWithContext(Tracking tracking) {
        if (tracking != null) {
            Requests.sendTrackingPingWithParentIdAndContext(tracking.getCellClick(),
                    ParentIdHolder.get(), SourceContextHolder.get());
        }
    }
    // endregion

    @SuppressLint("SwitchIntDef")
    public String getSourceName() {
        String source;
        switch (feedMode) {
            case 4: {
                // In mode 4 the host's source-context flag chooses "hashtag" over "favorite".
                source = host.isSourceContext() ? "hashtag" : "favorite";
                break;
            }
            default:
                source = "main_feed";
        }
        return source;
    }

    //region Video Player Caching
    public static class CacheReadyReceiver extends BroadcastReceiver {

        /**
         * Weak references let the receiver outlive the view holder and context without keeping
         * them in memory.
         */
        private WeakReference<ChatVideoViewHolder.ExoPlayerListener> listenerRef;
        private WeakReference<Context> contextRef;
        private String videoId;

        public CacheReadyReceiver(String videoId, Context context, ChatVideoViewHolder.ExoPlayerListener listener) {
            this.videoId = videoId;
            this.contextRef = new WeakReference<>(context);
            this.listenerRef = new WeakReference<>(listener);

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // If either reference has been cleared, the broadcast is ignored.
            Context callerContext = contextRef.get();
            ChatVideoViewHolder.ExoPlayerListener caller = listenerRef.get();

            // check context and listener
            if (callerContext != null && caller != null) {

                // The cache file is looked up with the stored context and not with the broadcast's
                // context. The listener is notified only when that file exists.
                File file =  VideoDownloadCache.getCacheFile(videoId, callerContext);

                if (file != null && file.exists()) {
                    caller.notifyCache();
                }
            }
        }
    }
    //endregion
}
