/*
 * Renders each user as a vertically stacked, centered card by overriding the layout-building hooks
 * of UserItemView in a private inner class. The card holds a circular avatar inside a relative
 * layout that also hosts a badge, then a single-line name, a follower count and an image button.
 * Views are recycled as in the parent adapter, but getUserView is overridden so every row is this
 * renderer. Layout params from setLayoutParams are read while a renderer builds its content, so
 * they must be set before rows are created.
 */
package com.daltaro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.view.BadgeFactory;
import com.daltaro.view.UserItemView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@Deprecated
public class UserLargeAdapter extends UserAdapter {

    public static final int MARGIN = UIFactory.itemPadding;
    public static final int AVATAR_SIZE = UIFactory.avatarSizeLarge;

    private ViewGroup.LayoutParams mLayoutParams;

    private class UserLargeRenderer extends UserItemView {

        public UserLargeRenderer() {
            // The inner class reaches the outer adapter's context and Tools, so every renderer
            // shares the one Tools instance.
            super(UserLargeAdapter.this.ctx, UserLargeAdapter.this, UserLargeAdapter.this.tools);
        }


        @Override
        protected void attachFanClubBadge(){
            // Attaches through the holder set up in createContent, which is where badgeViewHolder
            // is given its relative layout.
            badgeViewHolder.attachBadge();
        }

        @Override
        protected void createContent() {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

            // Null keeps whatever params the parent assigns; a value set later does not reach
            // renderers already built.
            if (mLayoutParams != null) {
                setLayoutParams(mLayoutParams);
            }

            avatar = new CircleImageView(ctx);
            avatar.setId(R.id.avatar);
            LinearLayout.LayoutParams avatar_param = tools.linearParam(AVATAR_SIZE, AVATAR_SIZE);

            badgeViewHolder = new BadgeFactory.BadgeViews();
            RelativeLayout avatarRL = new RelativeLayout(ctx);
            // The badge holder is given the avatar's RelativeLayout, so badges share that
            // container with the avatar rather than joining the vertical stack.
            badgeViewHolder.setLayout(avatarRL);
            avatarRL.addView(avatar, avatar_param);

            LinearLayout.LayoutParams profile_param = tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            profile_param.setMargins(0, UIFactory.marginSmall,0,UIFactory.avatarMarginBottom);
            addView(avatarRL, profile_param);

            LinearLayout.LayoutParams name_param = tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            name_param.setMargins(0, UIFactory.marginSmall,0,UIFactory.marginSmall);

            name = UIFactory.newTextView(null, UIFactory.nameTextSize, Color.BLACK, tools);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setSingleLine();
            addView(name, name_param);

            followersTextView = UIFactory.newTextView(null, UIFactory.followersTextSize, Color.BLACK, tools);
            // The follower count reuses name_param, so it gets the same small top and bottom
            // margins as the name.
            addView(followersTextView, name_param);


            LinearLayout.LayoutParams button_param = tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            button_param.setMargins(0, UIFactory.buttonMarginTop,0, UIFactory.buttonMarginBottom);
            button = tools.newImage();
            addView(button, button_param);
        }

        @Override
        protected void setAvatarIcon(){

            // If the user has no default asset, the avatar image is cleared.
            Asset defaultComponentUrl = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
            if (defaultComponentUrl != null) {
                UIFactory.imageLoader(ctx).displayImage(defaultComponentUrl.getImageUrl(), avatar, UIFactory.avatarDisplayOptions());
            } else {
                UIFactory.imageLoader(ctx).displayImage(null, avatar, UIFactory.avatarDisplayOptions());
            }
        }

    }



    public UserLargeAdapter(Context context, List<User> users, String followTrackingReferrer) {
        super(context, users, followTrackingReferrer);
    }

    @Override
    public View getUserView(View convertView, User user) {
        UserLargeRenderer view;
        if (convertView == null) {
            view = new UserLargeRenderer();
        } else {
            // Recycled views are assumed to be renderers built by this method; a view of any other
            // class would fail this cast.
            view = (UserLargeRenderer) convertView;
        }
        view.setUser(user);
        return view;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {

        mLayoutParams = layoutParams;
    }


}
