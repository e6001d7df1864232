/*
 * Backs a hashtag search list. An empty result becomes one placeholder row, and each hashtag found
 * becomes a row with its "#"-prefixed tag and a follow toggle. getItemCount and getItemViewType
 * apply the same rule, so RecyclerView asks onCreateViewHolder for either one empty holder or one
 * item holder per hashtag. onBindViewHolder fills only item holders. The follow and following
 * icons are fetched once in the constructor and shared by every item holder. Follow taps change
 * the Hashtag object in place, so its follow state survives rebinding.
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
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Model;

import java.util.List;

/**
 * Customized Recycler Adapter for searching hashtags.
 */
@Deprecated
public class SearchHashtagAdapter extends AbstractRecyclerAdapter<Hashtag>
{
    /**
     * Fetched once per adapter from UIFactory; item holders read these outer fields and keep no
     * copies of their own.
     */
    private Drawable sFollowIcon;
    private Drawable sFollowingIcon;
    private Activity mCtx;

    private static final int ITEM_TYPE_EMPTY = 0;
    private static final int ITEM_TYPE_ITEM = 1;

    public SearchHashtagAdapter(List<Hashtag> list, Activity ctx)
    {
        super(list);

        mCtx = ctx;
        sFollowIcon = UIFactory.getFollowIcon();
        sFollowingIcon = UIFactory.getFollowingIcon();
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null list gives type -1, but getItemCount returns 0 in that case, so no row ever asks
        // for this type.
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

        // An empty list still reports one row so the placeholder can show. For example, 0 hashtags
        // give 1 row of ITEM_TYPE_EMPTY, while 5 hashtags give 5 rows of ITEM_TYPE_ITEM.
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
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_search_empty, viewGroup, false);
                holder = new SearchHashtagEmptyViewHolder(view);

                break;
            }

            case ITEM_TYPE_ITEM:
            {
                view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_search_hashtag, viewGroup, false);
                holder = new SearchHashtagViewHolder(view, mCtx);

                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The placeholder holder fills its content in its constructor, so only item holders are
        // bound here, by position into mData.
        if (holder instanceof SearchHashtagViewHolder)
        {
            ((SearchHashtagViewHolder) holder).populate(mData.get(position));
        }
    }

    /**
     * On success it announces the unfollow of this tag through the Model singleton, and API errors
     * go to StringUtils.handleError.
     */
    private static class HashtagUnFollowCallback implements ResponseCallback<Object>
    {
        private final String mTag;

        public HashtagUnFollowCallback(final String tag)
        {
            mTag = tag;
        }

        @Override
        public void onSuccess(final Object obj)
        {
            Model.getInstance().notifyHashtagChanged(Model.Event.HASHTAG_UNFOLLOWED, mTag);
        }

        @Override
        public void onFailure(final ApiException exception)
        {
            StringUtils.handleError(exception);
        }
    }

    /**
     * Same as HashtagUnFollowCallback, but it reports HASHTAG_FOLLOWED instead.
     */
    private static class HashtagFollowCallback implements ResponseCallback<Object>
    {
        private final String mTag;

        public HashtagFollowCallback(final String tag)
        {
            mTag = tag;
        }

        @Override
        public void onSuccess(final Object obj)
        {
            Model.getInstance().notifyHashtagChanged(Model.Event.HASHTAG_FOLLOWED, mTag);
        }

        @Override
        public void onFailure(final ApiException exception)
        {
            StringUtils.handleError(exception);
        }
    }

    /**
     * Non-static, so it reads the adapter's shared icons. Its click listeners are created once per
     * holder and read mHashtag when tapped, so each populate call points them at the newly bound
     * hashtag.
     */
    private class SearchHashtagViewHolder extends RecyclerView.ViewHolder
    {
        private ViewGroup mView;
        private Activity mCtx;
        private TextView mHashtagText;
        private ImageButton mFollow;
        private Hashtag mHashtag;

        public SearchHashtagViewHolder(ViewGroup v,  Activity ctx)
        {
            super(v);

            mView = v;
            mCtx = ctx;
            mHashtagText = (TextView) mView.findViewById(R.id.adapter_search_hashtag_text);
            mFollow = (ImageButton) mView.findViewById(R.id.adapter_search_hashtag_follow);

            // Styling does not depend on the bound hashtag, so it is applied once when the holder
            // is created.
            mHashtagText.setBackgroundColor(UIFactory.hashtagBackgroundColor);
            UIFactory.styleText(mHashtagText, UIFactory.hashtagFont, Color.WHITE);
        }

        public void populate(Hashtag hashtag)
        {
            // The Hashtag is kept by reference, so a follow toggle changes the list item itself
            // and a later rebind shows the changed icon. A tag of "music" is shown as "#music".
            mHashtag = hashtag;
            mFollow.setImageDrawable(mHashtag.isFollowing() ? sFollowingIcon : sFollowIcon);
            mFollow.setOnClickListener(mFollowListener);

            mHashtagText.setText("#" + mHashtag.getTag());
            mHashtagText.setOnClickListener(mHashtagListener);
        }

        private View.OnClickListener mFollowListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The icon is chosen from the state before the flip at the end of this method, so
                // it shows the new state: a tag not yet followed gets sFollowingIcon.
                mFollow.setImageDrawable(
                        !mHashtag.isFollowing() ? sFollowingIcon : sFollowIcon
                );

                final String hashtag = mHashtag.getTag();

                // Only the change from not following to following is announced; unfollowing just
                // flips the flag.
                if (!mHashtag.isFollowing())
                {
                    UIFactory.notifyHashtagFollowed(mCtx, mHashtag.getTag());
                }

                // Flipped last because the icon choice and the check above both need the old
                // value.
                mHashtag.setIsFollowing(!mHashtag.isFollowing());
            }
        };

        private View.OnClickListener mHashtagListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Builds a copy whose tag carries the "#" prefix and the current follow state. It
                // then gives the activity's toolbar a transition name when a toolbar with that id
                // exists.
                final Hashtag hashtag = new Hashtag();
                hashtag.setTag("#" + mHashtag.getTag());
                hashtag.setIsFollowing(mHashtag.isFollowing());

                final Toolbar toolbar = (android.support.v7.widget.Toolbar) mCtx.findViewById(R.id.toolbar);

                if (toolbar != null)
                {
                    ViewCompat.setTransitionName(toolbar, "search_hashtag_anim");
                }
            }
        };
    }

    private class SearchHashtagEmptyViewHolder extends RecyclerView.ViewHolder
    {
        private ViewGroup mView;
        private ImageView mHashTag;
        private TextView mTitle;
        private TextView mDesc;

        public SearchHashtagEmptyViewHolder(ViewGroup v)
        {
            super(v);

            mView = v;
            mHashTag = (ImageView) mView.findViewById(R.id.adapter_search_empty_image);
            mTitle = (TextView) mView.findViewById(R.id.adapter_search_empty_title);
            mDesc = (TextView) mView.findViewById(R.id.adapter_search_empty_desc);

            // The placeholder content is fixed, so it is set here and never rebound.
            mHashTag.setImageResource(R.drawable.hashtag_large);
            mTitle.setText(R.string.msg_no_tags);
            mDesc.setText(R.string.msg_no_tags_details);
        }
    }
}
