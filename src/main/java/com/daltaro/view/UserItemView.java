/*
 * Builds one horizontal row for a user. The row holds a circular avatar in a relative container
 * that can carry a badge, a vertical block with name and location, and a follow toggle image at
 * the right. The constructor loads the follow and following icons and builds the views once.
 * setUser then fills them for one user, and it must run before onClick or the callback because
 * both read the user field. The follow button is hidden for anonymous accounts and on the
 * logged-in user's own row. A response callback updates the adapter's follow list, the stored
 * follower count and a model-wide user event once a follow change succeeds.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.UserAdapter;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.view.BadgeFactory.BadgeViews;
import com.sileria.android.Resource;
import com.sileria.android.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The lint check for view constructors is suppressed because the only constructor takes an adapter
 * and tools, so this view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
@Deprecated
public class UserItemView extends LinearLayout implements View.OnClickListener
{
    protected User user;
    private final Context context;
    private final Tools tools;
    private final UserAdapter userAdapter;
    protected ImageView button;
    protected CircleImageView avatar;
    protected TextView name, location;
    protected TextView followersTextView;
    protected BadgeViews badgeViewHolder;
    /**
     * Both icons are fetched once per row and swapped on the same button.
     */
    private Drawable followIcon, followingIcon;

    public UserItemView(Context context, UserAdapter userAdapter, Tools tools)
    {
        super(context);
        // createContent later replaces this holder with a new one that is bound to the avatar
        // container.
        this.badgeViewHolder = new BadgeViews();
        this.followIcon = UIFactory.getFollowIcon();
        this.followingIcon = UIFactory.getFollowingIcon();

        this.context = context;
        this.tools = tools;
        this.userAdapter = userAdapter;
        // createContent reads context and tools, so those fields are assigned before this call.
        createContent();
    }

    protected void createContent()
    {
        avatar = new CircleImageView(context);
        avatar.setId(R.id.avatar);

        button = tools.newImage();
        name = UIFactory.createTextView(null, UIFactory.nameTextSize, Color.BLACK, tools);
        location = UIFactory.createTextView(null, UIFactory.locationTextSize, Color.BLACK, tools);

        LinearLayout.LayoutParams avatarParams = Tools.linearParam(UIFactory.avatarSize, UIFactory.avatarSize);

        RelativeLayout avatarContainer = new RelativeLayout(context);
        badgeViewHolder = new BadgeViews();
        badgeViewHolder.setLayout(avatarContainer);
        avatarContainer.addView(avatar, avatarParams);

        LinearLayout infoBlock = new LinearLayout(context);
        infoBlock.setGravity(Gravity.CENTER_VERTICAL);
        infoBlock.setPadding(UIFactory.textPadding, 0, UIFactory.textPadding, 0);
        infoBlock.setOrientation(LinearLayout.VERTICAL);
        LayoutParams infoParams = Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoBlock.addView(name, infoParams);
        infoBlock.addView(location, infoParams);

        LayoutParams userParams = Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userParams.setMargins(0, UIFactory.avatarMarginTop, 0, UIFactory.avatarMarginBottom);
        setPadding(UIFactory.rowPaddingLeft, UIFactory.rowPadding, UIFactory.rowPadding, UIFactory.rowPadding);
        addView(avatarContainer, userParams);
        // The info block has zero width and weight 1, so it takes all space left after the avatar
        // and the button, which pushes the button to the right edge.
        addView(infoBlock, Tools.linearParam(0, LayoutParams.MATCH_PARENT, 1f));
        addView(button);
    }

    @Deprecated
    protected void attachFanClubBadge()
    {
        badgeViewHolder.attachBadge();
    }

    public void setUser(User user)
    {
        this.user = user;
        attachFanClubBadge();
        setAvatarIcon();
        name.setText(user.getName());
        // Subclasses that override createContent may leave location or followersTextView unset, so
        // both are null-checked, and populateFollowersUI does nothing until followersTextView
        // exists.
        if (location != null) location.setText(user.getProfileLocation());
        populateFollowersUI();

        button.setImageDrawable(user.isFollowing() ? followingIcon : followIcon);
        button.setOnClickListener(this);

        final Model instance = Model.getInstance();
        // The check also matches the logged-in user's own row, so nobody gets a button to follow
        // themselves.
        final boolean isAnon = instance.isAnonAccount() || user.equals(instance.getUserLogin());

        button.setVisibility(isAnon ? View.GONE : View.VISIBLE);
    }

    private void populateFollowersUI()
    {
        if (followersTextView != null)
        {
            int followersCount = user.getFollowersCount();
            // The plural form is chosen by the raw count, while the number shown comes from
            // StringUtils.formatCount.
            String text = Resource.getQuantityString(R.plurals.x_followers,
                    followersCount, StringUtils.formatCount(followersCount));

            followersTextView.setText(text);
        }
    }

    protected void setAvatarIcon()
    {
        // With no default asset, the avatar image is cleared.
        Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));

        if (asset != null)
        {
            UIFactory.getImageLoader(context).displayImage(asset.getImageUrl(), avatar, UIFactory.getAvatarDisplayOptions());
        }
        else
        {
            UIFactory.getImageLoader(context).displayImage(null, avatar, UIFactory.getAvatarDisplayOptions());
        }
    }

    @Override
    public void onClick(View v)
    {
        // The icon is flipped to the opposite of the user's current following state; the user's
        // flag itself is left unchanged, and the own row never changes.
        if (!user.equals(Model.getInstance().getUserLogin()))
        {
            button.setImageDrawable(!user.isFollowing() ? followingIcon : followIcon);
        }
    }

    /** Add/remove UI logic. */
    private ResponseCallback<Object> handleFollowsCallback = new ResponseCallback<Object>()
    {
        @Override
        public void onSuccess(Object result)
        {
            // The branch reads the follow state at the moment of success: true is handled as an
            // unfollow (removed from the adapter, count minus one), and false as a follow (message
            // shown, added, count plus one).
            if (user.isFollowing())
            {
                userAdapter.removeFollow(user);
                adjustFollowersCount(-1);

                Model.getInstance().notifyUserChanged(Model.Event.USER_UNFOLLOWED, user.getId());
            }
            else
            {
                UIFactory.showFollowedMessage(context, user.getName());
                userAdapter.addFollow(user);
                adjustFollowersCount(1);

                Model.getInstance().notifyUserChanged(Model.Event.USER_FOLLOWED, user.getId());
            }
        }

        private void adjustFollowersCount(int offset)
        {
            // The count changes only when a followers view exists and has text. It is clamped at
            // zero, so a user with 0 followers who gets -1 stays at 0, and that value is written
            // back to the user before redrawing.
            if (followersTextView != null && followersTextView.getText() != null)
            {
                int followersCount = user.getFollowersCount();
                followersCount += offset;
                if (followersCount < 0)
                    followersCount = 0;

                user.setFollowersCount(followersCount);
                populateFollowersUI();
            }
        }

        @Override
        public void onFailure(ApiException ex)
        {
            StringUtils.handleError(ex);
        }
    };
}
