/*
 * Lists the users held in mLikers, one row each, with avatar, name, location and a follow-state
 * button. Each holder stores the bound User as its item view's tag. One shared click listener
 * reads that tag and routes the tap by view id: the friends button goes to onSelectedFriends and
 * any other tap to onUserSelected. When the user has no default asset the avatar falls back to a
 * bundled icon. The button is hidden for an anonymous session and for the logged-in user's own
 * row.
 */
package com.daltaro.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.view.BadgeFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@Deprecated
public final class LikersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<User> mLikers;
    private LikersItemCallback mLikersItemCallback;

    public LikersAdapter(LikersItemCallback likersItemCallback, List<User> likers) {
        mLikersItemCallback = likersItemCallback;
        mLikers = likers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.likers_item, parent, false);

        return new LikerViewHolder(view, mLikersItemCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        LikerViewHolder holder = (LikerViewHolder) rawHolder;
        User user = mLikers.get(position);
        holder.populate(user);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a null mLikers shows no rows.
        return mLikers == null ? 0 : mLikers.size();
    }

    public interface LikersItemCallback {
        void onUserSelected(User userSelected);
        void onSelectedFriends(User userFriendsSelected);
    }

    @Deprecated
    private static class LikerViewHolder extends RecyclerView.ViewHolder {

        /**
         * One listener serves both the row and the friends button; it reads likersItemCallback
         * only at click time, so the callback can be set after this field.
         */
        private View.OnClickListener likerItemClickListener = new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The user comes from the tag set in populate, so a recycled row always reports the
            // user it now shows.
            User user = (User) itemView.getTag();
            switch (v.getId()) {
              case R.id.friends:
                likersItemCallback.onSelectedFriends(user);
                break;
              default:
                likersItemCallback.onUserSelected(user);
                break;
            }
          }
        };

        private BadgeFactory.BadgeViews mBadgeViewHolder = new BadgeFactory.BadgeViews();
        CircleImageView avatar;
        TextView name;
        TextView location;
        /**
         * Both icons are fetched once per holder and swapped in setupFollowButton as the follow
         * state changes.
         */
        private Drawable followIcon = UIFactory.getFollowIcon();
        private Drawable followingIcon = UIFactory.getFollowingIcon();
        ImageView friendsButton;
        LikersItemCallback likersItemCallback;

        public LikerViewHolder(View itemView, LikersItemCallback likersItemCallback) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            location = (TextView) itemView.findViewById(R.id.location);
            friendsButton = (ImageView) itemView.findViewById(R.id.friends);
            mBadgeViewHolder.setLayout((RelativeLayout) itemView.findViewById(R.id.avatar_container));

            this.likersItemCallback = likersItemCallback;

                // The row and the friends button share one listener, which tells them apart by
                // view id.
                itemView.setOnClickListener(likerItemClickListener);
                friendsButton.setOnClickListener(likerItemClickListener);

            UIFactory.applyTextStyle(name, UIFactory.primaryTextStyle);
            UIFactory.applyTextStyle(location, UIFactory.secondaryTextStyle);
        }

        public void populate(User user) {
            // Must be set before any click, since the shared listener reads the user from this
            // tag.
            itemView.setTag(user);
            name.setText(user.getName());
            location.setText(user.getProfileLocation());

            Asset defaultAsset = DisplayUtils.getDefaultAsset(
                    FestivalComponentFacade.getAssets(user));
            // With no default asset, the avatar is reset to the default avatar icon.
            if (defaultAsset != null) {
                UIFactory.getImageLoader(itemView.getContext()).displayImage(defaultAsset.getImageUrl(),
                        avatar, UIFactory.getAvatarImageOptions());
            } else {
                // Cancelling first stops a still-pending load for the row's earlier user from
                // replacing the default icon.
                UIFactory.getImageLoader(itemView.getContext()).cancelDisplayTask(avatar);
                avatar.setImageResource(R.drawable.d_default_avatar_icon);
            }

            setupFollowButton(user);
            // Badge views are cleared on every bind, so none carry over from a recycled row.
            mBadgeViewHolder.removeViews();
        }

        private void setupFollowButton(User user) {
            // The anonymous-account check comes first; the logged-in user is compared by equals
            // only when it fails.
            if (Model.getInstance().isAnonAccount()) {
                friendsButton.setVisibility(View.GONE);
            } else if (Model.getInstance().getUserLogin().equals(user)) {
                // don't show button for currently logged in
                // user
                friendsButton.setVisibility(View.GONE);
            } else {
                // The icon shows whether the logged-in user already follows this user.
                friendsButton.setVisibility(View.VISIBLE);
                friendsButton.setImageDrawable(user.isFollowing()
                        ? followingIcon
                        : followIcon);
            }
        }
    }

}
