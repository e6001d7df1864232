/*
 * Shows a creator's name and round avatar in the side navigation list and opens that creator's
 * profile on tap. populate uses an image asset sized to the avatar's minimum width when one
 * exists, and otherwise draws a generated avatar from the name. It then passes the user to a
 * VipStatusHandler built for this holder, which calls back into markUserVip or markUserNonVip to
 * set the avatar border color.
 */
package com.daltaro.adapters.viewholders.leftnav;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.mvp.view.VipStatusView;
import com.daltaro.presenters.SideNavPresenter;
import com.daltaro.presenters.VipStatusHandler;
import com.daltaro.utils.AvatarRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

public class LeftNavCreatorViewHolder extends RecyclerView.ViewHolder implements VipStatusView {

    private CircleImageView creatorAvatar;
    private TextView creatorName;
    private final SideNavPresenter leftNavPresenter;
    /**
     * Created with this holder as its view, so its decision comes back through the two
     * VipStatusView methods below.
     */
    private final VipStatusHandler presenter;

    public LeftNavCreatorViewHolder(View itemView, Font localFont, int localFontStyleResId, SideNavPresenter leftNavPresenter) {
        super(itemView);
        this.leftNavPresenter = leftNavPresenter;
        presenter = new VipStatusHandler(this);
        creatorAvatar = (CircleImageView) itemView.findViewById(R.id.creator_avatar);
        creatorName = (TextView) itemView.findViewById(R.id.creator_name);

        if (localFont != null) {
            UIFactory.applyFont(creatorName, localFont, localFontStyleResId);
        }
    }

    public void populate(final User user) {
        final String name = user.getName();
        ViewGroup.LayoutParams params = creatorAvatar.getLayoutParams();

        creatorName.setText(name);

        // The target width is the avatar's minimum width rather than its laid-out size.
        Asset asset = DisplayUtils.selectAssetForWidth(creatorAvatar.getMinimumWidth(), FestivalComponentFacade.getAssets(user));
        if (asset != null) {
            ImageLoader.getInstance().displayImage(asset.getImageUrl(), creatorAvatar, UIFactory.getAvatarImageOptions());
        } else {
            // The generated bitmap is sized from the layout-parameter width, which is available
            // before layout, unlike the measured width.
            Bitmap bgBitmap = AvatarRenderer.createAvatar(creatorAvatar.getContext(), name, UIFactory.avatarStyle, params.width);
            creatorAvatar.setImageBitmap(bgBitmap);
        }

        // Runs on every bind, so a recycled row never keeps the border color of the previous user.
        presenter.applyVipStatus(user);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftNavPresenter.openProfile(user);
            }
        });
    }

    @Override
    public void markUserVip() {
        // Both VIP callbacks change only the border color, so the border width still comes from
        // the layout.
        int colorRes = R.color.creator_green;
        int borderColor = ContextCompat.getColor(creatorAvatar.getContext(), colorRes);
        creatorAvatar.setBorderColor(borderColor);
    }

    @Override
    public void markUserNonVip() {
        int colorRes = R.color.pto_black;
        int borderColor = ContextCompat.getColor(creatorAvatar.getContext(), colorRes);
        creatorAvatar.setBorderColor(borderColor);
    }
}
