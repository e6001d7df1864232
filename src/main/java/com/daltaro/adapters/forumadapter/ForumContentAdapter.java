/*
 * Presents forum posts as one list built from two parts: optimistic posts shown before the server
 * confirms them, followed by content already received. Adapter position p reads the optimistic
 * list while p is below its size and the viewed list after that, so optimistic indices equal
 * adapter positions and removals can be notified directly. Rows report views and read times as
 * they attach and stop tracking as they detach. Retry, delete, server refresh and post-failure
 * callbacks all locate optimistic entries by content reference or id and notify the matching row.
 */
package com.daltaro.adapters.forumadapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.daltaro.StringUtils;
import com.daltaro.activities.SideNavHomeActivity;
import com.daltaro.adapters.viewholders.livechat.ChatViewHolder;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.fragments.OptimisticViewedContentFactory;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.mvp.view.ForumItemView;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.presenters.ForumFeedPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForumContentAdapter extends ForumAdapter
        implements ChatViewHolder.DeleteButtonClickListener, ChatViewHolder.RetryButtonClickListener {

    private List<ViewedContent> viewedContentList;
    private List<ViewedContent> optimisticContentList;
    /**
     * Last context taken from an attached chat holder; null until a chat row has attached.
     */
    private Context context;

    /**
     * Created once in the constructor and handed out by getPostFailedListener.
     */
    private PostFailedListener postFailedListener;

    public ForumContentAdapter(List<ViewedContent> viewedContentList,
                               ChatViewHolder.LongClickViewHolderListener longClickViewHolderListener,
                               ForumFeedPresenter forumFeedPresenter) {
        super(forumFeedPresenter);
        this.viewedContentList = viewedContentList;
        this.optimisticContentList = new ArrayList<>();
        this.postFailedListener = new PostFailedListener(this);

        this.longClickViewHolderListener = longClickViewHolderListener;
    }

    @EventType
    @Override
    public int getItemViewType(int position) {
        ViewedContent content = getContentAtPosition(position);
        boolean isSelf = content.isOwnContent();
        String type = content.getContent().getType();
        String contentId = FestivalComponentFacade.getContentId(content);
        boolean spinner;
        // A missing type or id, or the reserved spinner id, turns the row into the loading
        // spinner; replacing type also keeps the switch below from receiving null, which would
        // throw a NullPointerException.
        if (type != null && contentId != null) {
            spinner = contentId.equals(ViewedContent.SPINNER_ID);
        } else {
            spinner = true;
        }

        if (spinner) {
            type = "spinner";
        }
        @EventType int eventType;
        switch (type) {
            case "text":
                eventType = (isSelf ? SELF_TEXT : OTHER_TEXT);
                break;

            case "image":
                eventType = (isSelf ? SELF_IMAGE : OTHER_IMAGE);
                break;

            case "gif":
                eventType = (isSelf ? SELF_GIF : OTHER_GIF);
                break;

            case "video":
                eventType = (isSelf ? SELF_VIDEO : OTHER_VIDEO);
                break;

            case "sticker":
                eventType = (isSelf ? SELF_STICKER : OTHER_STICKER);
                break;

            case "link":
                eventType = (isSelf ? SELF_LINK : OTHER_LINK);
                break;

            case "spinner":
                eventType = SPINNER;
                break;

            case "poll":
                eventType = (isSelf ? SELF_POLL : OTHER_POLL);
                break;

            // An unrecognised type string yields UNKNOWN.
            default:
                eventType = UNKNOWN;
                break;
        }
        return eventType;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Spinner and UNKNOWN rows are not chat holders, so they are skipped before the cast.
        if ((holder.getItemViewType() != UNKNOWN) && (holder.getItemViewType() != SPINNER)) {
            final ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            // context is captured from every chat holder, own posts too; onRetryButtonClicked
            // later casts it to Activity.
            context = chatViewHolder.getContext();

            // Only rows that carry other-user info are tracked and can move the last read time.
            if (chatViewHolder.getOtherUserInfoDelegate() != null) {
                long otherUserEventTime = chatViewHolder.getOtherUserInfoDelegate().getRawEventTime();

                chatViewHolderPresenter.trackCellView(chatViewHolder.getTracking());

                if (context instanceof SideNavHomeActivity) {
                    // A time equal to the optimistic post marker is never stored as the last read
                    // time.
                    if (otherUserEventTime != OptimisticViewedContentFactory.OPTIMISTIC_POST_TIME) {
                        ((SideNavHomeActivity) context).getChatView().getPresenter()
                                .setLastReadTime(otherUserEventTime);
                    }
                }
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Unlike attach, this checks the holder's class, so every ChatViewHolder stops tracking
        // whatever its view type.
        if (ChatViewHolder.class.isAssignableFrom(holder.getClass())) {
            ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            chatViewHolderPresenter.trackViewStop(chatViewHolder.getTracking());
        }
    }

    public PostFailedListener getPostFailedListener() {
        return postFailedListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != UNKNOWN && (holder.getItemViewType() != SPINNER)) {
            ForumItemView itemView = (ForumItemView) holder;

            final ViewedContent content = getContentAtPosition(position);

            ForumContentRetry retry = FestivalComponentFacade.getForumContentRetry(content);
            // The adapter itself handles retry and delete taps for every bound row.
            itemView.setRetryButtonClickListener(this);
            itemView.setDeleteButtonClickListener(this);
            itemView.initializeForumContent(itemView, content, retry);
        }
    }

    @Override
    public ContentItemPresenter.ToggleListener getVoteCallback() {
        return chatViewHolderPresenter.getToggleListener();
    }

    /**
     * With 2 optimistic and 5 viewed items, position 1 reads optimisticContentList index 1 and
     * position 3 reads viewedContentList index 1.
     */
    private ViewedContent getContentAtPosition(int position) {
        int blinkSize = optimisticContentList.size();
        return (position < blinkSize) ? optimisticContentList.get(position) : viewedContentList.get(position
                - blinkSize);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A list that StringUtils.isEmpty reports empty adds nothing; 2 optimistic plus 5 viewed
        // items give a count of 7.
        if (!StringUtils.isEmpty(viewedContentList)) {
            count += viewedContentList.size();
        }

        if (!StringUtils.isEmpty(optimisticContentList)) {
            count += optimisticContentList.size();
        }

        return count;
    }

    /**
     * Returns the index of the first optimistic entry whose content is the same object as the
     * argument or has the same id, or -1 for null content or no match.
     */
    private int getPositionForOptimisticContent(Content content) {
        if (content != null && !StringUtils.isEmpty(optimisticContentList)) {
            final int blinkContentSize = optimisticContentList.size();
            for (int i = 0; i < blinkContentSize; i++) {
                ViewedContent optimisticContent = optimisticContentList.get(i);
                String contentId = FestivalComponentFacade.getContentId(optimisticContent);
                Content optimisticContentRef = optimisticContent.getContent();
                // An entry that lacks content or an id ends the search with -1, so entries after
                // it are not checked.
                if (optimisticContentRef == null || contentId == null) {
                    return -1;
                }

                // Match either by reference or by id.
                if (optimisticContentRef == content || contentId.equals(content.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public ViewedContent getRecentNonOptimisticContent() {
        // Index 0 of the server list, or null when that list is empty.
        return StringUtils.isEmpty(viewedContentList) ? null : viewedContentList.get(0);
    }

    public List<ViewedContent> getViewedContentList() {
        return viewedContentList;
    }

    public List<ViewedContent> getOptimisticContentList() {
        return optimisticContentList;
    }

    /**
     * Replaces the list without notifying; the caller must notify the adapter. The same holds for
     * setOptimisticContentList.
     */
    public void setViewedContentList(List<ViewedContent> viewedContentList) {
        this.viewedContentList = viewedContentList;
    }

    public void setOptimisticContentList(List<ViewedContent> optimisticContentList) {
        this.optimisticContentList = optimisticContentList;
    }

    @Override
    public void onRetryButtonClicked(ViewedContent content) {
        // The position is looked up before removal, because afterwards the entry is gone and the
        // search would return -1.
        int position = getPositionForOptimisticContent(content.getContent());
        optimisticContentList.remove(content);
        if (position >= 0) {
            notifyItemRemoved(position);
        }

        ForumContentRetry retry = FestivalComponentFacade.getForumContentRetry(content);
        if (retry != null) {
            // Uses the context last captured in onViewAttachedToWindow and casts it to Activity.
            retry.sendForumContentEvent((Activity) context);
        }
    }

    @Override
    public void onDeleteButtonClicked(ViewedContent content) {
        // Same removal as retry, but nothing is resent.
        int position = getPositionForOptimisticContent(content.getContent());
        optimisticContentList.remove(content);
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Each server item that matches an optimistic one removes it, so a refresh that confirms
     * several pending posts leaves none of them behind.
     */
    public void clearOptimisticList(Iterable<ViewedContent> viewedContentListFromServer) {
        for (ViewedContent clearedListContent : viewedContentListFromServer) {
            // Removing by index shifts later optimistic entries down, and each lookup runs on the
            // updated list, so every notified position matches the list at that moment.
            int posToRemove = getPositionForOptimisticContent(clearedListContent.getContent());
            if (posToRemove > -1) {
                getOptimisticContentList().remove(posToRemove);
                notifyItemRemoved(posToRemove);
            }
        }
    }

    // Holds the adapter through a weak reference.
    public static class PostFailedListener implements Content.PostFailedListener {

        /**
         * Weak so a pending post callback does not keep the adapter alive; once the adapter is
         * collected, failures are ignored.
         */
        private WeakReference<ForumContentAdapter> forumContentAdapterRef;

        /**
         * Private, so only the adapter creates this listener.
         */
        private PostFailedListener(ForumContentAdapter adapter) {
            forumContentAdapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onPostingFailed(ForumContentRetry retry, Content content) {
            ForumContentAdapter adapter = forumContentAdapterRef.get();
            if (adapter == null) {
                return;
            }
            int posToAdd = adapter.getPositionForOptimisticContent(content);
            if (posToAdd >= 0) {
                // Rebinding runs onBindViewHolder again, which fetches the content's current retry
                // object and passes it to the holder.
                adapter.notifyItemChanged(posToAdd);
            }
        }
    }
}
