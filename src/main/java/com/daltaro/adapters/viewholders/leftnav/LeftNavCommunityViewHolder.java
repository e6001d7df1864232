/*
 * Shows one community menu entry in the side navigation list, with an optional custom font and a
 * highlight color for the selected entry. populate creates a new click listener on each bind that
 * captures the item and position passed in, and forwards taps to the presenter's
 * selectCommunityItem.
 */
package com.daltaro.adapters.viewholders.leftnav;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Community;
import com.daltaro.model.Font;
import com.daltaro.presenters.SideNavPresenter;

public class LeftNavCommunityViewHolder extends RecyclerView.ViewHolder {

    private TextView mMenuItemName;
    private SideNavPresenter mPresenter;
    private int mSelectedHighlight;

    public LeftNavCommunityViewHolder(View itemView, Font localFont, int localFontStyleResId, int selectedHighlight, SideNavPresenter presenter) {
        super(itemView);
        mMenuItemName = (TextView) itemView.findViewById(R.id.community_text);

        // Without a font, the text view keeps the style set by its layout.
        if (localFont != null) {
            UIFactory.applyFont(mMenuItemName, localFont, localFontStyleResId);
        }

        mSelectedHighlight = selectedHighlight;

        mPresenter = presenter;
    }

    public void populate(final Community.CommunityItem item, boolean selected, final int relativePosition) {

        mMenuItemName.setText(item.getTitle());

        if (selected) {
            itemView.setBackgroundColor(mSelectedHighlight);
        } else {
            // A transparent background resets the highlight when a recycled row is bound to an
            // unselected item.
            itemView.setBackgroundColor(0);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectCommunityItem(item, relativePosition);
            }
        });
    }
}
