/*
 * Builds the side-navigation community menu as a RecyclerView list of an optional header, one row
 * per community item and a footer that is always present. Whether the header exists depends only
 * on the header string being non-empty, and count, view type, binding, selection and bulk updates
 * all shift item indices by one when it does. Fonts and colors from setHeaderStyle and
 * setMenuStyle go into view holders at creation, so later style changes reach only holders created
 * afterwards.
 */
package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.EmptyViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavCommunityViewHolder;
import com.daltaro.adapters.viewholders.leftnav.LeftNavHeaderViewHolder;
import com.daltaro.model.Community;
import com.daltaro.model.Font;
import com.daltaro.presenters.SideNavPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunityMenuAdapter extends RecyclerView.Adapter {

    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int MENU_ITEM = 3;

    private SideNavPresenter mPresenter;
    private Font mHeaderFont;
    private int mHeaderColor;
    private Font mMenuFont;
    private int mMenuTextColor;
    private int mMenuHighlight;
    private String header;
    /**
     * Adapter position of the highlighted row with the header counted; -1 until something is
     * selected.
     */
    private int selected = -1;
    private List<Community.CommunityItem> menuItems = new ArrayList<>();

    public CommunityMenuAdapter(SideNavPresenter presenter) {
        mPresenter = presenter;
    }

    public void setHeaderStyle(Font headerFont, int textColor) {
        mHeaderFont = headerFont;
        mHeaderColor = textColor;
    }

    public void setMenuStyle(Font menuFont, int menuColor, int selectionColor) {
        mMenuFont = menuFont;
        mMenuTextColor = menuColor;
        mMenuHighlight = selectionColor;
    }

    public void setSelected(Community.CommunityItem communityItem) {
        // indexOf matches by equals; an item not in the list gives -1, which with a header shifts
        // to 0, so no menu row compares equal to selected.
        int position = menuItems.indexOf(communityItem);
        setSelected(position);
    }

    public void setSelected(int position) {
        // Callers pass a menu index and this converts it to an adapter position, e.g. index 2
        // becomes position 3 under a header.
        if (!StringUtils.isEmpty(header)) {
            position++;
        }
        if (selected >= 0) {
            notifyItemChanged(selected);
        }

        selected = position;
        notifyItemChanged(selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case HEADER:
                view = layoutInflater.inflate(R.layout.left_nav_header_view, parent, false);
                viewHolder = new LeftNavHeaderViewHolder(view, mHeaderFont, mHeaderColor);
                break;
            case FOOTER:
                view = layoutInflater.inflate(R.layout.left_nav_footer, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            case MENU_ITEM:
                view = layoutInflater.inflate(R.layout.left_nav_community_view, parent, false);
                viewHolder = new LeftNavCommunityViewHolder(view, mMenuFont, mMenuTextColor,
                        mMenuHighlight, mPresenter);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case HEADER:
                ((LeftNavHeaderViewHolder) viewHolder).populate(header);
                break;
            case MENU_ITEM:
                boolean isSelected = selected == position;
                // Position is decremented in place when a header exists, so populate receives the
                // menu index rather than the adapter position; e.g. adapter position 1 binds and
                // passes index 0.
                Community.CommunityItem menuItem = !StringUtils.isEmpty(header) ? menuItems.get
                        (--position) : menuItems.get(position);
                ((LeftNavCommunityViewHolder) viewHolder).populate(menuItem, isSelected, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int numMenuItems = menuItems.size();
        if (!StringUtils.isEmpty(header)) {
            numMenuItems++;
        }
        numMenuItems++; //For Footer no matter what
        return numMenuItems;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !StringUtils.isEmpty(header)) {
            return HEADER;
        } else if (position == menuItems.size() + (StringUtils.isEmpty(header) ? 0 : 1)) {
            return FOOTER;
        } else {
            return MENU_ITEM;
        }
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMenuItems(Collection<Community.CommunityItem> menuItems) {
        int offset = !StringUtils.isEmpty(header) ? 1 : 0;
        // The old size is reported before clearing and the new size after adding, both starting
        // after the header, so the header row keeps its holder.
        notifyItemRangeRemoved(offset, this.menuItems.size());
        this.menuItems.clear();
        this.menuItems.addAll(menuItems);
        notifyItemRangeInserted(offset, menuItems.size());
    }
}
