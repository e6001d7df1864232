/*
 * Feeds a RecyclerView with an optional header row, one row per hashtag and a final footer row. A
 * header row exists only while the header string is non-empty, and every position calculation
 * shifts hashtag indices by one when it does. The style setters store fonts and colors that reach
 * view holders only when holders are created, so holders built earlier keep the old style.
 * setSelected and setTags report changes through item notifications rather than a full refresh.
 */
package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.EmptyViewHolder;
import com.daltaro.adapters.viewholders.LeftNavTrendingHashtagViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavHeaderViewHolder;
import com.daltaro.model.Font;
import com.daltaro.model.Hashtag;
import com.daltaro.presenters.SideNavPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrendingHashtagsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int HASHTAG = 4;

    private int mHeaderColor;
    private int mBackground;
    private int mTextColor;

    /**
     * Adapter position of the highlighted row, already shifted for the header; -1 means nothing
     * has been selected yet.
     */
    private int selected = -1;

    private Font mTrendingFont;
    private Font mHeaderFont;

    private List<Hashtag> hashtags = new ArrayList<>();
    private String header;

    private final SideNavPresenter mLeftNavPresenter;

    public TrendingHashtagsAdapter(SideNavPresenter sideNavPresenter) {
        mLeftNavPresenter = sideNavPresenter;
    }

    public void setHeaderStyle(Font font, int color) {
        mHeaderFont = font;
        mHeaderColor = color;
    }

    public void setTrendingHashtagStyle(Font font, int textColor, int background) {
        mTrendingFont = font;
        mTextColor = textColor;
        mBackground = background;
    }

    /**
     * Takes an index into the hashtag list and turns it into an adapter position; with a header,
     * index 2 becomes position 3.
     */
    public void setSelected(int index) {
        int offsetIndex = index;
        if (!StringUtils.isEmpty(header)) {
            offsetIndex = index + 1;
        }

        // Remove outline from previous selection
        if (selected >= 0) {
            // Binding happens on a later layout pass, after selected has moved, so the old row is
            // redrawn unselected.
            notifyItemChanged(selected);
        }
        // Highlight new selection
        selected = offsetIndex;
        notifyItemChanged(selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case HEADER:
                View headerView = inflater.inflate(R.layout.left_nav_header_view, parent, false);
                headerView.setId(R.id.trending);
                return new LeftNavHeaderViewHolder(headerView, mHeaderFont, mHeaderColor);

            case FOOTER:
                View footerView = inflater.inflate(R.layout.left_nav_footer, parent, false);
                return new EmptyViewHolder(footerView);

            case HASHTAG:
                View hashTagView = inflater.inflate(R.layout.left_nav_trending_view, parent, false);
                return new LeftNavTrendingHashtagViewHolder(hashTagView, mLeftNavPresenter, mTrendingFont,
                        mTextColor, mBackground);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER:
                LeftNavHeaderViewHolder leftNavHeaderViewHolder = (LeftNavHeaderViewHolder) holder;
                leftNavHeaderViewHolder.populate(header);
                break;

            case HASHTAG:
                // selected is compared with the raw adapter position, before the header shift
                // below, which matches how setSelected stores it.
                boolean isSelected = (selected == position);
                Hashtag hashtag;
                if (!StringUtils.isEmpty(header)) {
                    // Undoes the header offset so position 1 reads hashtag index 0; the holder is
                    // also given this list index, not the adapter position.
                    position--;
                    hashtag = hashtags.get(position);
                } else {
                    hashtag = hashtags.get(position);
                }
                LeftNavTrendingHashtagViewHolder hashtagViewHolder = (LeftNavTrendingHashtagViewHolder) holder;
                hashtagViewHolder.populate(hashtag, isSelected, position);
                break;

            case FOOTER:
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = hashtags.size();
        if (header != null && !header.isEmpty()) {
            ++count;
        }
        // Footer
        ++count;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = !StringUtils.isEmpty(header) ? 1 : 0;
        if (position == 0 && !StringUtils.isEmpty(header)) {
            return HEADER;
        } else if (position == hashtags.size() + offset) {
            return FOOTER;
        } else {
            return HASHTAG;
        }
    }

    /**
     * setTags reads the header to compute its offset, so the header should be set first; this
     * setter sends no change notification.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setTags(Collection<Hashtag> hashtags) {
        int offset = !StringUtils.isEmpty(header) ? 1 : 0;

        // Removal is reported for the old size before the list is cleared, then insertion for the
        // new size, both starting after the header row; the footer is not notified and simply
        // follows the inserted rows.
        notifyItemRangeRemoved(offset, this.hashtags.size());
        this.hashtags.clear();
        this.hashtags.addAll(hashtags);
        notifyItemRangeInserted(offset, this.hashtags.size());
    }

}
