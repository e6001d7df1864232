/*
 * Shows a profile's related-content cells and, while more are loading, a spinner footer right
 * after the last cell. getItemViewType maps each cell's position value to a view type, 0 for
 * related content and 1 for footer, and any other value gets the spinner holder too. A tracking
 * ping is sent when a related-content row is bound (cell load) and again each time it is attached
 * (cell view), both with the presenter user's id. appendData and setLoading notify RecyclerView of
 * the rows they add or remove. setLoading changes state only once more than MIN_ITEMS_FOR_SPINNER
 * cells are present.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.a.ContentReferenceWrapper;
import com.daltaro.adapters.viewholders.ProgressBarViewHolder;
import com.daltaro.adapters.viewholders.RelatedContentViewHolder;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.net.Requests;
import com.daltaro.presenters.ProfilePresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;

public class ProfileFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_RELATED_POSTS = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_UNKNOWN = 2;

    public static final int ROWS_IN_RELATED_CONTENT_GRID = 2;
    /**
     * setLoading has no effect until there are more cells than this, e.g. with 3 cells no footer
     * is ever added.
     */
    private static final int MIN_ITEMS_FOR_SPINNER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileFragmentAdapterViewType {
    }

    // Model
    private List<ContentReferenceWrapper> cells;

    // View
    private boolean isLoading;

    // Callbacks
    private RelatedContentViewHolder.OnThumbNailClickListener onThumbNailClickListener;

    // Presenter
    private ProfilePresenter profilePresenter;

    public ProfileFragmentAdapter(List<ContentReferenceWrapper> cells, ProfilePresenter profilePresenter) {
        this.cells = cells;
        this.profilePresenter = profilePresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_RELATED_POSTS:
                // ViewHolder for Related Content Items
                View relatedPostsView = layoutInflater.inflate(R.layout.related_content_view_horizontal, parent, false);
                viewHolder = new RelatedContentViewHolder(relatedPostsView, onThumbNailClickListener);
                break;

            default:
                // ViewHolder for progress bar
                ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.footer_loading_holder, parent, false);
                // Any view type other than related content, unknown ones included, gets this
                // spinner holder.
                viewHolder = new ProgressBarViewHolder(viewGroup, profilePresenter.createHeaderPresenter());
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // The footer position is past the end of cells, so cell is null there; only the
        // related-content case reads it.
        ContentReferenceWrapper cell = position < this.cells.size() ? this.cells.get(position) : null;

        switch (rawHolder.getItemViewType()) {
            case VIEW_TYPE_RELATED_POSTS:
                // ViewHolder for Related Content Items
                RelatedContentViewHolder holder = (RelatedContentViewHolder) rawHolder;
                ContentReference contentReference = cell.getContentReference();
                holder.initialize(contentReference);

                // A cell-load ping is sent on every bind, so a row that is rebound pings again.
                Tracking tracking = contentReference.getTracking();
                if (tracking != null) {
                    String primaryUserId = profilePresenter.getUser().getId();
                    Requests.sendTrackingPingWithParentId(tracking.getCellLoad(), primaryUserId);
                }
                break;

            case VIEW_TYPE_FOOTER:
            default:
                // ViewHolder for progress bar
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        String primaryUserId;
        // Attaching sends a separate cell-view ping, so a row scrolled back into view is counted
        // each time.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_RELATED_POSTS:
                RelatedContentViewHolder relatedContentViewHolder = (RelatedContentViewHolder) holder;
                Tracking tracking = relatedContentViewHolder.getTracking();
                if (tracking != null) {
                    primaryUserId = profilePresenter.getUser().getId();
                    Requests.sendTrackingPingWithParentId(tracking.getCellView(), primaryUserId);
                }
                break;
            case VIEW_TYPE_FOOTER:
            case VIEW_TYPE_UNKNOWN:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewTypeValue;
        // The footer is the extra position right after the last cell; checking it first keeps
        // cells.get from being called past the end.
        if (cells.size() != 0 && isLoading && position == cells.size()) {
            viewTypeValue = VIEW_TYPE_FOOTER;
        } else {
            // A cell's own position value chooses its view type: 0 is related content, 1 a footer,
            // and anything else unknown.
            switch (cells.get(position).getPosition()) {
                case 0:
                    viewTypeValue = VIEW_TYPE_RELATED_POSTS;
                    break;

                case 1:
                    viewTypeValue = VIEW_TYPE_FOOTER;
                    break;

                default:
                    viewTypeValue = VIEW_TYPE_UNKNOWN;
                    break;
            }
        }

        return viewTypeValue;
    }

    @Override
    public int getItemCount() {
        // One extra position is added for the footer while loading, e.g. 10 cells while loading
        // give 11 items.
        return cells.size() + (isLoading ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are inserted before them.
        return position;
    }

    public void setLoading(boolean isLoading) {
        // Nothing changes when the state is already set or there are too few cells, e.g. 4 cells
        // while not loading gives a footer at position 4.
        if (this.isLoading != isLoading && cells.size() > MIN_ITEMS_FOR_SPINNER) {
            if (isLoading) {
                // The footer is announced at index cells.size(), the same spot getItemViewType
                // reports as the footer.
                notifyItemInserted(cells.size());
            } else {
                // the loading footer sits right after the last cell
                notifyItemRemoved(cells.size());
            }
            this.isLoading = isLoading;
        }
    }

    public ContentReference getLastViewedContent() {
        ContentReference itemContent = null;

        if (!StringUtils.isEmpty(cells)) {
            ContentReferenceWrapper lastContentWrapper = cells.get(cells.size() - 1);
            // Content is returned only when the last cell is a related-content cell (position 0);
            // otherwise the result is null.
            if (lastContentWrapper != null && lastContentWrapper.getPosition() == 0) {
                itemContent = lastContentWrapper.getContentReference();
            }
        }

        return itemContent;
    }

    public void setOnThumbNailClickListener(RelatedContentViewHolder.OnThumbNailClickListener onThumbNailClickListener) {
        this.onThumbNailClickListener = onThumbNailClickListener;
    }

    public void appendData(Collection<ContentReference> contentList) {
        int oldSize = cells.size();
        for (ContentReference contentReference : contentList) {
            ContentReferenceWrapper value = new ContentReferenceWrapper(contentReference);
            cells.add(value);
        }
        // Announces the new cells from the old end, e.g. 5 existing plus 3 added inserts positions
        // 5 to 7.
        notifyItemRangeInserted(oldSize, contentList.size());
    }
}
