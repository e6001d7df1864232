/*
 * Supplies a RecyclerView side-navigation list of creators: an optional header, one row per
 * creator User and a footer that always follows. The header appears only for a non-empty header
 * string, and it shifts creator indices by one everywhere positions are mapped. Unlike the other
 * rows, the header is bound with the presenter and the current VIP status, which setVipUpgradeIcon
 * updates by redrawing position 0.
 */
package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.EmptyViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavCreatorViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavHeaderViewHolder;
import com.daltaro.model.Font;
import com.daltaro.model.festival.User;
import com.daltaro.presenters.SideNavPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreatorsAdapter extends RecyclerView.Adapter {

    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int CREATOR = 2;

    private String header;
    private Font headerFont;
    /**
     * Passed to the header on every bind; stays 0 until setVipUpgradeIcon is called.
     */
    private int vipStatus;
    private int headerColor;
    private Font creatorFont;
    private int creatorColor;
    private SideNavPresenter presenter;
    private List<User> creators;

    public CreatorsAdapter(SideNavPresenter presenter) {
        this.presenter = presenter;
        creators = new ArrayList<>();
    }

    public void setHeaderStyle(Font headerFont, int headerColor) {
        this.headerFont = headerFont;
        this.headerColor = headerColor;
    }

    public void setCreatorStyle(Font creatorFont, int creatorColor) {
        this.creatorFont = creatorFont;
        this.creatorColor = creatorColor;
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
            case CREATOR:
                view = layoutInflater.inflate(R.layout.left_nav_creator_view, parent, false);
                viewHolder = new LeftNavCreatorViewHolder(view, creatorFont, creatorColor, presenter);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case HEADER:
                ((LeftNavHeaderViewHolder) viewHolder).populate(header, presenter, vipStatus);
                break;
            case CREATOR:
                int offset = !StringUtils.isEmpty(header) ? 1 : 0;
                // The offset is subtracted into the index instead of decrementing position, so
                // position itself is unchanged; e.g. with a header, position 3 binds
                // creators.get(2).
                User creator = creators.get(position - offset);
                ((LeftNavCreatorViewHolder) viewHolder).populate(creator);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int numCreators = creators.size();
        if (!StringUtils.isEmpty(header)) {
            numCreators++;
        }
        numCreators++; //For Footer no matter what
        return numCreators;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !StringUtils.isEmpty(header)) {
            return HEADER;
        } else if (position == creators.size() + (StringUtils.isEmpty(header) ? 0 : 1)) {
            return FOOTER;
        } else {
            return CREATOR;
        }
    }

    public void setVipUpgradeIcon(int vipStatus) {
        this.vipStatus = vipStatus;
        // Position 0 is the header only when the header string is non-empty; with no header this
        // rebinds the first creator row, or the footer if the list is empty.
        notifyItemChanged(0);
    }

    public void setHeader(String header) {
        // Changing the header alters every position mapping but sends no notification, so the list
        // reflects it only on a later update such as setCreators.
        this.header = header;
    }

    public void setCreators(Collection<User> creators) {
        int offset = !StringUtils.isEmpty(header) ? 1 : 0;
        // Removal uses the old list size and insertion the new one, both counted from just after
        // the header, which keeps position 0 unchanged when a header exists.
        notifyItemRangeRemoved(offset, this.creators.size());
        this.creators.clear();
        this.creators.addAll(creators);
        notifyItemRangeInserted(offset, creators.size());
    }
}
