/*
 * Backs a user search list with the same row rules as the hashtag search: an empty result becomes
 * one placeholder row, and each user found becomes a row with avatar, name, optional location and
 * follow button. The referrer string given to the constructor is passed into every item holder at
 * bind time. Item holders are reused, so populate resets every view it touches, including the
 * avatar load and the location and follow button visibility. This keeps a previous user's state
 * from showing.
 */
package com.daltaro.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Customized Recycler Adapter for searching user.
 */
@Deprecated
public class SearchUserAdapter extends AbstractRecyclerAdapter<User>
{
    /**
     * Fetched once from UIFactory and shared by every item holder through the outer instance.
     */
    private Drawable followIcon;
    private Drawable followingIcon;
    private Activity mCtx;
    private String mFollowTrackingReferrer;

    private static final int ITEM_TYPE_EMPTY = 0;
    private static final int ITEM_TYPE_ITEM = 1;

    public SearchUserAdapter(List<User> list, Activity ctx, String refer)
    {
        super(list);
        followIcon = UIFactory.getFollowIcon();
        followingIcon = UIFactory.getFollowingIcon();
        mCtx = ctx;
        mFollowTrackingReferrer = refer;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null list gives -1 here, but getItemCount then reports 0 rows, so this type is never
        // requested.
        if (mData == null)
        {
            return -1;
        }

        return mData.size() == 0 ? ITEM_TYPE_EMPTY : ITEM_TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        if (mData == null)
        {
            return 0;
        }

        // An empty list still reports one row for the placeholder: 0 users give 1 row, and 3 users
        // give 3 rows.
        return mData.size() == 0 ? 1 : super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        ViewGroup view = null;

        switch (viewType)
        {
            case ITEM_TYPE_EMPTY:
            {
                view = (ViewGroup)
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_search_empty, viewGroup, false);
                holder = new SearchUserEmptyViewHolder(view);

                break;
            }

            case ITEM_TYPE_ITEM:
            {
                view = (ViewGroup)
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_search_user, viewGroup, false);
                holder = new SearchUserViewHolder(view, mCtx);

                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Only item rows are bound, each with the adapter's referrer; the placeholder fills itself
        // in its constructor.
        if (viewHolder instanceof SearchUserViewHolder)
        {
            ((SearchUserViewHolder) viewHolder).populate(mData.get(position), mFollowTrackingReferrer);
        }
    }

    /**
     * Its listeners are created once per holder and read the user field when tapped, so each
     * populate call points them at the current row's user.
     */
    private class SearchUserViewHolder extends RecyclerView.ViewHolder
    {
        private String followTrackingReferrer;
        private Activity activity;
        private CircleImageView avatar;
        private TextView name;
        private TextView location;
        private ImageButton follow;
        private User user;

        public SearchUserViewHolder(ViewGroup v, Activity ctx)
        {
            super(v);

            activity = ctx;
            avatar = (CircleImageView) v.findViewById(R.id.adapter_search_user_image);
            name = (TextView) v.findViewById(R.id.adapter_search_user_name);
            location = (TextView) v.findViewById(R.id.adapter_search_user_location);
            follow = (ImageButton) v.findViewById(R.id.adapter_search_user_follow);

            UIFactory.applyTextStyle(name, UIFactory.userNameFont, Color.BLACK);
            UIFactory.applyTextStyle(location, UIFactory.userLocationFont, Color.BLACK);
        }

        public void populate(User person, String referrer)
        {
            user = person;
            followTrackingReferrer = referrer;
            Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
            // The avatar image is requested only when the user has a default asset; otherwise the default avatar is shown.
            if (asset != null)
            {
                UIFactory.getImageLoader(activity).displayImage(asset.getImageUrl(), avatar, UIFactory.getAvatarDisplayOptions());
            }
            else
            {
                // Cancelling first stops an image request started for a user this recycled row
                // showed earlier from replacing the default avatar later.
                UIFactory.getImageLoader(activity).cancelDisplayTask(avatar);
                avatar.setImageResource(R.drawable.d_default_avatar_icon);
            }

            name.setText(user.getName());
            // Both branches set the visibility because a recycled row may still carry the previous
            // user's setting.
            if (!StringUtils.isEmpty(user.getProfileLocation()))
            {
                location.setText(user.getProfileLocation());
                location.setVisibility(View.VISIBLE);
            }
            else
            {
                location.setVisibility(View.GONE);
            }

            follow.setImageDrawable(user.isFollowing() ? followingIcon : followIcon);
            follow.setOnClickListener(followListener);

            Model model = Model.getInstance();
            // No follow button is offered to an anonymous account or on the logged-in user's own
            // row.
            if (model.isAnonAccount() || user.equals(model.getUserLogin()))
            {
                follow.setVisibility(View.GONE);
            }
            else
            {
                follow.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(viewListener);
        }

        private View.OnClickListener followListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shows the icon for the opposite of the user's current following flag. The check
                // leaves the logged-in user's own row unchanged.
                if (!user.equals(Model.getInstance().getUserLogin()))
                {
                    follow.setImageDrawable(!user.isFollowing() ? followingIcon : followIcon);
                }
            }
        };

        private View.OnClickListener viewListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Gives the activity's toolbar a transition name when a toolbar with that id is
                // found; if none is found, the step is skipped.
                final Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);

                if (toolbar != null)
                {
                    ViewCompat.setTransitionName(toolbar, "search_profile_anim");
                }
            }
        };
    }

    private class SearchUserEmptyViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatar;
        private TextView title;
        private TextView desc;

        public SearchUserEmptyViewHolder(ViewGroup v)
        {
            super(v);

            avatar = (ImageView) v.findViewById(R.id.adapter_search_empty_image);
            title = (TextView) v.findViewById(R.id.adapter_search_empty_title);
            desc = (TextView) v.findViewById(R.id.adapter_search_empty_desc);

            // The placeholder content is fixed, so it is set once here; the icon resource id comes
            // from ComponentFacade.
            avatar.setImageResource(ComponentFacade.getUserIconId());
            title.setText(R.string.msg_no_users);
            desc.setText(R.string.msg_no_users_details);
        }
    }
}
