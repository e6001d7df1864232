/*
 * Shows an upper-cased section heading in the side navigation list and, for one paygate type, an
 * upgrade button beside it. The one-argument populate resets the button area to invisible. The
 * three-argument form calls it first, then picks the button state from the paygate type and sends
 * taps on the area to the presenter's onUpgradeClicked.
 */
package com.daltaro.adapters.viewholders.leftnav;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.presenters.SideNavPresenter;

public class LeftNavHeaderViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout vipClickableArea;
    private ImageView vipBorderTint;
    private ImageView vipIconText;
    private ImageView vipUpgrade;

    private TextView headerName;

    public LeftNavHeaderViewHolder(View itemView, Font localFont, int localFontStyleResId) {
        super(itemView);

        headerName = (TextView) itemView.findViewById(R.id.header_name);
        vipClickableArea = (FrameLayout) itemView.findViewById(R.id.vip_access_layout);
        vipBorderTint = (ImageView) itemView.findViewById(R.id.vip_borderTint);
        vipIconText = (ImageView) itemView.findViewById(R.id.vip_badge_text);
        vipUpgrade = (ImageView) itemView.findViewById(R.id.upgrade_button);

        if (localFont != null) {
            UIFactory.applyFont(headerName, localFont, localFontStyleResId);
        }
    }

    public void populate(String text) {
        // toUpperCase without a locale uses the device's default locale, so locale-specific casing
        // rules apply.
        headerName.setText(text.toUpperCase());
        //default VIP Button state is hidden and no click listener is set
        vipClickableArea.setVisibility(View.INVISIBLE);
    }

    public void populate(String text, final SideNavPresenter presenter, int paygateType) {

        populate(text);

        // Type 2 shows the upgrade icon, and 0 sets the area invisible again; any other value
        // keeps the invisible state left by populate(text).
        switch (paygateType) {
            case 0:
                vipClickableArea.setVisibility(View.INVISIBLE);
                break;
            case 2:
                showSubscribeIcon(presenter);
                break;
            default:
                break;
        }

        // The presenter is captured on each bind, and each bind replaces the listener set by the
        // previous one.
        vipClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onUpgradeClicked();
            }
        });
    }


    private void showSubscribeIcon(SideNavPresenter presenter) {

        // The icon drawable is looked up by the presenter's paygate icon URL through
        // TemplateImageHelper.getLocalImage.
        Drawable paygateIcon = TemplateImageHelper.getLocalImage(presenter.getPaygateIconUrl());

        vipUpgrade.setImageDrawable(paygateIcon);
        vipClickableArea.setVisibility(View.VISIBLE);
        // The border tint and badge text are hidden, so the area shows only the paygate icon.
        vipBorderTint.setVisibility(View.GONE);
        vipIconText.setVisibility(View.GONE);
        vipUpgrade.setVisibility(View.VISIBLE);
    }


}
