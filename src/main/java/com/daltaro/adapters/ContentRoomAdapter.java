/*
 * Shows a content room. Position 0 is a title row filled from setupRoom's title and description,
 * and it takes the place of the list's first entry. The other positions are content rows, and an
 * optional loading spinner row sits one past the list's last index. New data comes through
 * updateData, which first drops any spinner, then either replaces the list or appends to it. Each
 * content row picks an asset for the screen width and asks the presenter to play its content when
 * the thumbnail is clicked.
 */
package com.daltaro.adapters;

import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.ContentRoomViewHolder;
import com.daltaro.adapters.viewholders.LoadingViewHolder;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.TrackingRequest;
import com.daltaro.presenters.ContentRoomPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ContentRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CONTENT = 0;
    private static final int CONTENT_FEATURED = 1;
    private static final int TITLE = 2;
    private static final int SPINNER = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CONTENT, CONTENT_FEATURED, TITLE, SPINNER})
    public @interface ContentType {
    }

    /**
     * Null until updateData supplies a list; getItemCount reports zero while it is null.
     */
    private List<ViewedContent> mViewedContents;

    private CharSequence mRoomTitle;
    private CharSequence mRoomDescription;
    private ContentRoomPresenter mPresenter;

    private boolean mDescriptionsEnabled;
    private boolean mHasSpinner;

    public void setPresenter(ContentRoomPresenter presenter) {
        mPresenter = presenter;
    }

    public List<ViewedContent> getViewedContentList() {
        return mViewedContents;
    }

    /**
     * Removes the spinner before the list grows, so the removal is notified at the old end.
     * Appending 5 items to a list of 10 notifies an insert of 5 rows starting at position 10.
     */
    public void updateData(@NonNull List<ViewedContent> items, boolean create) {
        removeSpinner();

        if (create) {
            // Keeps the caller's list object itself, so later appends go into that same list.
            mViewedContents = items;
            notifyDataSetChanged();
        } else {
            int startingPosition = mViewedContents.size();
            mViewedContents.addAll(items);
            notifyItemRangeInserted(startingPosition, items.size());
        }
    }

    public void setupRoom(String title, String description, boolean descriptionsEnabled) {
        mRoomTitle = title;
        mRoomDescription = description;
        mDescriptionsEnabled = descriptionsEnabled;
    }

    /**
     * The spinner's position equals the list size: with 10 entries it is position 10, and the
     * count becomes 11.
     */
    public void addSpinner() {
        mHasSpinner = true;

        int lastItemIndex = mViewedContents.size();
        notifyItemInserted(lastItemIndex);
    }

    /**
     * Must run while the list still has its old size, because the spinner's index is worked out
     * from that size.
     */
    private void removeSpinner() {
        if (mHasSpinner) {
            mHasSpinner = false;
            int spinnerIndex = mViewedContents.size();
            notifyItemRemoved(spinnerIndex);
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @ContentType int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case CONTENT:
            // Any unrecognised type gets the plain content layout. Featured and title rows use the
            // same holder class with other layouts.
            default:
                View contentView = layoutInflater.inflate(R.layout.content_room_item, parent, false);
                viewHolder = new ContentRoomViewHolder(contentView);
                break;
            case CONTENT_FEATURED:
                View featuredView = layoutInflater.inflate(R.layout.content_room_featured, parent, false);
                viewHolder = new ContentRoomViewHolder(featuredView);
                break;
            case TITLE:
                View rowTitle = layoutInflater.inflate(R.layout.content_room_title, parent, false);
                viewHolder = new ContentRoomViewHolder(rowTitle);
                break;
            case SPINNER:
                View spinnerView = layoutInflater.inflate(R.layout.footer_loading_holder, parent, false);
                spinnerView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder = new LoadingViewHolder(spinnerView);
                break;
        }
        return viewHolder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder's own view type, not on the position.
        switch (holder.getItemViewType()) {
            case CONTENT_FEATURED:
                // fall through
            case CONTENT:
                Content content = mViewedContents.get(position).getContent();
                // Picks the asset suited to the screen width. A null result is reported below, and
                // the row's click listener, text and image are then cleared.
                Asset asset = DisplayUtils.selectAssetForWidth(DisplayUtils.getScreenWidth(),
                        FestivalComponentFacade.getAssets(content));

                // Verify that an appropriate asset was found
                if (asset != null) {
                    ContentRoomViewHolder contentViewHolder = (ContentRoomViewHolder) holder;
                    contentViewHolder.getThumbnail().setOnClickListener(
                            new VideoClickListener(mViewedContents.get(position), mPresenter));

                    // Standard rows also show the description, subject to the descriptions flag;
                    // featured rows get only the title and image.
                    if (CONTENT == holder.getItemViewType()) {
                        contentViewHolder.populate(content.getTitle(), content.getDescription(), asset.getImageUrl(),
                                mDescriptionsEnabled);
                    } else {
                        contentViewHolder.populate(content.getTitle(), asset.getImageUrl());
                    }
                } else {
                    ContentRoomViewHolder emptyViewHolder = (ContentRoomViewHolder) holder;
                    // Clearing the listener stops a recycled holder from still playing the item it
                    // showed before.
                    emptyViewHolder.getThumbnail().setOnClickListener(null);
                    if (CONTENT == holder.getItemViewType()) {
                        emptyViewHolder.populate(null, null, null, mDescriptionsEnabled);
                    } else {
                        emptyViewHolder.populate(null, null);
                    }
                    StringUtils.reportError(TrackingRequest.CLIENT_ERROR_RELATED_CONTENT_MISSING_ASSETS, "Content room assets missing: " + content.getId());
                }
                break;
            case TITLE:
                ContentRoomViewHolder titleViewHolder = (ContentRoomViewHolder) holder;
                // The title row is filled from setupRoom's values, not from the list entry at
                // position 0.
                titleViewHolder.populate(mRoomTitle, mRoomDescription);
                break;
            case SPINNER:
                break;
            default:
                break;
        }
    }

    @ContentType
    @Override
    public int getItemViewType(int position) {
        // Checking for the spinner first maps index size to the spinner rather than to a list
        // entry. With 10 entries and a spinner, 0 is TITLE, 1 to 9 are CONTENT and 10 is SPINNER.
        if (mHasSpinner && position == mViewedContents.size()) {
            return SPINNER;
        } else if (position == 0) {
            return TITLE;
        } else {
            return CONTENT;
        }
    }

    @Override public int getItemCount() {
        int count = 0;
        if (mViewedContents != null) {
            count = mViewedContents.size() + (mHasSpinner ? 1 : 0);
        }
        return count;
    }

    /**
     * Static, so it holds no adapter reference; it keeps the entry and presenter it was given at
     * bind time, and a null entry makes clicks do nothing.
     */
    private static class VideoClickListener implements View.OnClickListener {
        private ViewedContent mViewedContent;
        private ContentRoomPresenter mPresenter;

        private VideoClickListener(ViewedContent viewedContent, ContentRoomPresenter presenter) {
            mViewedContent = viewedContent;
            mPresenter = presenter;
        }

        @Override public void onClick(View view) {
            if (mViewedContent != null) {
                mPresenter.playContent(mViewedContent);
            }
        }
    }
}
