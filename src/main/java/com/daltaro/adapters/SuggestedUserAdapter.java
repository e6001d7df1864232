/*
 * Fills a list of suggested users. Each row shows an avatar, name, tagline, a follow toggle and up
 * to four of the user's recent sequences, styled with the fonts and colors of the given
 * SuggestedUsersScreen. The adapter only indexes into its list and hands each User, the fragment
 * and the screen to SuggestedUserHolder.bindData, which does all the view work. A follow tap sends
 * a vote request and flips the User's following flag in place, so a rebound row keeps the new
 * state.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.UIFactory;
import com.daltaro.fragments.SuggestedUsersFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.User;
import com.daltaro.net.Requests;
import com.daltaro.utils.SequenceViewBinder;
import com.daltaro.view.SquareFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggested user list adapter.
 */
public class SuggestedUserAdapter extends RecyclerView.Adapter<SuggestedUserAdapter.SuggestedUserHolder>
{
    private SuggestedUsersFragment mFrag;
    private List<User> mList;
    /**
     * Set once from the list given to the constructor. A null list gives 0 items, so the check in
     * onBindViewHolder only fires if a bind happens anyway.
     */
    private boolean mDataValid;
    private Screen.LoginAndRegistrationScreen.SuggestedUsersScreen mScreen;

    public SuggestedUserAdapter(SuggestedUsersFragment frag, List<User> list, Screen.LoginAndRegistrationScreen.SuggestedUsersScreen screen)
    {
        mFrag = frag;
        mList = list;
        mDataValid = mList != null;
        mScreen = screen;
    }

    @Override
    public SuggestedUserHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_suggested_users, parent, false);
        return new SuggestedUserHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestedUserHolder holder, int position)
    {
        if (!mDataValid)
        {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        // Rejects a position past the end of the list, for example position 5 when there are 5
        // users.
        if (position >= mList.size())
        {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        User user = mList.get(position);
        holder.bindData(mFrag, user, mScreen);
    }

    @Override
    public int getItemCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public static class SuggestedUserHolder extends RecyclerView.ViewHolder
    {
        LinearLayout bg;
        CircleImageView profile;
        TextView name;
        TextView desc;
        ImageView follow;
        ArrayList<SquareFrameLayout> recentImages;

        private final View mSuggestedUserView;

        /**
         * Shared by every holder: poll and play icons at preview size, auto-play always off, and 0
         * for the missing-preview asset.
         */
        public static SequenceViewBinder.SequenceViewOptions loaderHelper = new SequenceViewBinder.SequenceViewOptions()
        {
            @Override
            public int getPollIconSize()
            {
                return UIFactory.previewIconSize;
            }

            @Override
            public int getPlayIconSize()
            {
                return UIFactory.previewIconSize;
            }

            @Override
            public boolean forceDisableAutoPlay()
            {
                return true;
            }

            @Override
            public int getMissingPreviewAsset()
            {
                return 0;
            }
        };

        public SuggestedUserHolder(View view)
        {
            super(view);

            mSuggestedUserView = view;
            bg = (LinearLayout) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_bg);
            profile = (CircleImageView) mSuggestedUserView.findViewById(R.id.adapter_suggested_users_profile_image);
            name = (TextView) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_name);
            desc = (TextView) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_caption);
            follow = (ImageView) mSuggestedUserView.findViewById(R.id.adapter_suggested_users_follow);

            recentImages = new ArrayList<SquareFrameLayout>();
            recentImages.add((SquareFrameLayout) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_sequence1));
            recentImages.add((SquareFrameLayout) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_sequence2));
            recentImages.add((SquareFrameLayout) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_sequence3));
            recentImages.add((SquareFrameLayout) mSuggestedUserView.findViewById(R.id.adapter_suggested_user_sequence4));

            // Clear any child views left in the recent sequence slots
            for (int i = 0; i < recentImages.size(); i++)
            {
                recentImages.get(i).removeAllViews();
            }
        }

        public void bindData(final SuggestedUsersFragment frag, final User user, final Screen.LoginAndRegistrationScreen.SuggestedUsersScreen screen)
        {
            // The outer view takes the screen's border color, and the inner bg layout takes the
            // cell background.
            mSuggestedUserView.setBackgroundColor(screen.getFollowCellBorderColor());
            UIFactory.applyBackground(bg, screen.getFollowCellBackground());

            Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
            if (asset != null)
            {
                UIFactory.getImageLoader(itemView.getContext()).displayImage(asset.getImageUrl(), profile, UIFactory.getAvatarDisplayOptions());
            }
            else
            {
                // Cancelling first stops a pending image request from an earlier binding of this
                // recycled row from replacing the default avatar.
                UIFactory.getImageLoader(itemView.getContext()).cancelDisplayTask(profile);
                profile.setImageResource(R.drawable.d_default_avatar_icon);
            }

            UIFactory.applyTextStyle(name, screen.getUserNameFont(), screen.getUserNameColor());
            name.setText(user.getName());

            UIFactory.applyTextStyle(desc, screen.getUserCaptionFont(), screen.getUserCaptionColor());
            desc.setText(user.getProfileTagline());

            // The icon is set from the flag on every bind, because a recycled holder may still
            // show the previous user's state.
            if (user.isFollowing())
            {
                setButtonFollowing(follow);
            }
            else
            {
                setButtonFollow(follow);
            }

            // A tap follows or unfollows the user, flips the User's local following flag and swaps
            // the icon to match.
            follow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NetworkResources resources = ComponentFacade.getNetworkResources();
                    // The URL is picked from the flag before it is flipped below: a followed user
                    // gets the unupvote URL, and any other user gets the upvote URL. The response
                    // is ignored, so the flag and icon change at once, whatever the request's
                    // result.
                    Requests.voteUser(new Requests.IgnoredCallback<Object>(), user.getId(),
                        user.isFollowing() ? resources.getUserUnupvoteURL() : resources.getUserUpvoteURL());
                    if (user.isFollowing())
                    {
                        user.setFollowing(false);
                        setButtonFollow(follow);
                    }
                    else
                    {
                        user.setFollowing(true);
                        setButtonFollowing(follow);
                    }
                }
            });

            // Slots are cleared again on every bind because a recycled holder still holds the
            // previous user's sequence views.
            for (int i = 0; i < recentImages.size(); i++)
            {
                recentImages.get(i).removeAllViews();
            }

            // The loop is bounded by both counts. For example, 6 recent sequences fill the 4
            // slots, while 2 fill slots 1 and 2 and leave slots 3 and 4 empty.
            for (int i = 0; i < user.getRecentSequences().size() && i < recentImages.size(); i++)
            {
                SequenceViewBinder.addSequenceView(recentImages.get(i), user.getRecentSequences().get(i), loaderHelper);
            }
        }

        /**
         * These two setters only swap the icon; they leave the User unchanged.
         */
        public void setButtonFollowing(ImageView button)
        {
            button.setImageDrawable(UIFactory.getFollowingIcon());
        }

        public void setButtonFollow(ImageView button)
        {
            button.setImageDrawable(UIFactory.getFollowIcon());
        }
    }
}
