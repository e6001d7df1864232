/*
 * Base adapter for forum rows: it maps each view type code to a layout and a view holder, and
 * leaves subclasses to choose each row's code in getItemViewType and to bind rows. Codes form a
 * SELF group and an OTHER group, and the boolean given to each chat holder is false for SELF
 * layouts and true for OTHER ones. Every chat holder shares one ContentItemPresenter built from
 * the forum feed presenter and receives the long-click listener a subclass assigns. The loading
 * spinner is the only holder returned without that listener.
 */
package com.daltaro.adapters.forumadapter;

import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.viewholders.LoadingViewHolder;
import com.daltaro.adapters.viewholders.livechat.ChatImageViewHolder;
import com.daltaro.adapters.viewholders.livechat.ChatTextViewHolder;
import com.daltaro.adapters.viewholders.livechat.ChatVideoViewHolder;
import com.daltaro.adapters.viewholders.livechat.ChatViewHolder;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.presenters.ForumFeedPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @IntDef({
            SELF_TEXT,
            SELF_IMAGE,
            SELF_GIF,
            SELF_VIDEO,
            SELF_POLL,
            SELF_LINK,
            OTHER_TEXT,
            OTHER_IMAGE,
            OTHER_GIF,
            OTHER_VIDEO,
            OTHER_POLL,
            OTHER_LINK,
            SPINNER,
            SELF_STICKER,
            OTHER_STICKER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    /**
     * Returned by subclasses for rows they cannot map; onCreateViewHolder has no case for it.
     */
    public static final int UNKNOWN = -1;

    public static final int SELF_TEXT = 0;
    public static final int SELF_IMAGE = 1;
    public static final int SELF_GIF = 2;
    public static final int SELF_VIDEO = 3;
    public static final int SELF_POLL = 4;
    public static final int SELF_LINK = 5;

    public static final int OTHER_TEXT = 6;
    public static final int OTHER_IMAGE = 7;
    public static final int OTHER_GIF = 8;
    public static final int OTHER_VIDEO = 9;
    public static final int OTHER_POLL = 10;
    public static final int OTHER_LINK = 11;

    public static final int SPINNER = 12;

    public static final int SELF_STICKER = 13;
    public static final int OTHER_STICKER = 14;

    /**
     * Built once per adapter in the constructor and shared by every chat holder the adapter
     * creates.
     */
    protected ContentItemPresenter chatViewHolderPresenter;
    /**
     * Null unless a subclass assigns it; each chat holder receives it as it stands when the holder
     * is created.
     */
    protected ChatViewHolder.LongClickViewHolderListener longClickViewHolderListener;

    protected ForumAdapter(ForumFeedPresenter presenter) {
        chatViewHolderPresenter = new ContentItemPresenter(presenter);
    }

    /**
     * GIF and video share the video layout, while stickers and links reuse the image layout and
     * holder. Poll codes and any other unlisted code reach the default and raise
     * IllegalArgumentException. Every holder that reaches the end is cast to ChatViewHolder to
     * attach the long-click listener, so each non-spinner case must build a ChatViewHolder
     * subtype.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @EventType int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder v = null;
        switch (viewType) {

            case SELF_TEXT: {
                View view = inflater.inflate(R.layout.row_forum_self_text, parent, false);
                v = new ChatTextViewHolder(view, false, chatViewHolderPresenter);
            }
            break;

            case SELF_IMAGE: {
                View view = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                v = new ChatImageViewHolder(view, false, chatViewHolderPresenter);
            }
            break;

            case SPINNER: {
                View view = inflater.inflate(R.layout.footer_loading_holder, parent, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                v = new LoadingViewHolder(view);
                // The loading holder is not a chat holder and takes no long click listener.
                return v;
            }
            case SELF_GIF:
            case SELF_VIDEO: {
                View view = inflater.inflate(R.layout.row_forum_self_video, parent, false);
                v = new ChatVideoViewHolder(view, false, chatViewHolderPresenter);
            }
            break;

            case OTHER_TEXT: {
                View view = inflater.inflate(R.layout.row_forum_other_text, parent, false);
                v = new ChatTextViewHolder(view, true, chatViewHolderPresenter);
            }
            break;

            case OTHER_IMAGE: {
                View view = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                v = new ChatImageViewHolder(view, true, chatViewHolderPresenter);
            }
            break;

            case OTHER_GIF:
            case OTHER_VIDEO: {
                View view = inflater.inflate(R.layout.row_forum_other_video, parent, false);
                v = new ChatVideoViewHolder(view, true, chatViewHolderPresenter);
            }
            break;
            case SELF_STICKER: {
                View view = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                v = new ChatImageViewHolder(view, false, chatViewHolderPresenter);
            }
            break;
            case OTHER_STICKER: {
                View view = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                v = new ChatImageViewHolder(view, true, chatViewHolderPresenter);
            }
            break;

            case SELF_LINK: {
                View view = inflater.inflate(R.layout.row_forum_self_image, parent, false);
                v = new ChatImageViewHolder(view, false, chatViewHolderPresenter);
            }
            break;

            case OTHER_LINK: {
                View view = inflater.inflate(R.layout.row_forum_other_image, parent, false);
                v = new ChatImageViewHolder(view, true, chatViewHolderPresenter);
            }
            break;

            default:
                throw new IllegalArgumentException("unrecognized viewType:" + viewType);
        }

        ((ChatViewHolder) v).setLongClickViewHolderListener(longClickViewHolderListener);
        return v;
    }

    /**
     * Subclasses supply the vote toggle listener, or null when they have none.
     */
    public abstract ContentItemPresenter.ToggleListener getVoteCallback();
}
