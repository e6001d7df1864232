/*
 * Shows a list of users split into two sections, users not yet followed and users already
 * followed, each headed by a title bar row. setData sorts the incoming users into the two lists by
 * isFollowing, and addFollow and removeFollow move one user across before passing the change on to
 * UserAdapter. followAll moves every user across at once. get maps a list position to either a
 * title (null) or a user in one of the lists, and getView turns that into a title TextView or a
 * UserItemView. The friend type chosen at construction only picks the wording of the first title.
 */
package com.daltaro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.festival.User;
import com.daltaro.view.UserItemView;
import com.sileria.android.Resource;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsAdapter extends UserAdapter
{
    public enum FriendType
    {
        CONTACTS,
        FACEBOOK,
        TWITTER
    }
    
    /**
     * Both lists are owned by this adapter and rebuilt on every setData call; the position math in
     * get depends on their sizes.
     */
    private List<User> mFollowing    = new ArrayList<User>();
    private List<User> mNotFollowing = new ArrayList<User>();

    /**
     * Must be non-null, since both switches on it would throw NullPointerException otherwise.
     */
    private final FriendType mFriendType;

    public FindFriendsAdapter(Context context, List<User> inFavorites, FriendType inFriendType)
    {
        super(context, inFavorites);
        mFriendType = inFriendType;
    }

    @Override
    public int getCount()
    {
        // Positions are computed from the two local lists, so the rows line up only while
        // super.getCount() equals their combined size.
        return super.getCount() + 2; // for the two title bars
    }

    @Override
    public User get(int pos)
    {
        // position 0 is the non-follow text bar, the one after the non-followed users is the following title
        if (pos == 0 || pos == mNotFollowing.size() + 1) return null;
        // Example with 3 unfollowed and 2 followed users: 0 is the first title, 1 to 3 map to
        // mNotFollowing 0 to 2, 4 is the second title, and 5 and 6 map to mFollowing 0 and 1
        // through pos - 3 - 2.
        if (pos <= mNotFollowing.size()) return mNotFollowing.get(pos - 1);

        return mFollowing.get(pos - mNotFollowing.size() - 2);
    }

    @Override
    public User getItem(int pos)
    {
        return get(pos);
    }

    @Override
    public void setData(List<User> inList)
    {
        // Users are split by their follow state at the time of this call. Each call replaces the
        // contents of the two lists.
        mFollowing.clear();
        mNotFollowing.clear();
        for (User user : inList)
        {
            if (user.isFollowing()) mFollowing.add(user);
            else mNotFollowing.add(user);
        }

        super.setData(inList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        User user = get(position);
        // A null user means a title position, and createTitle tells the two titles apart by pos.
        if (user == null) return createTitle(position, convertView);

        View result;
        // Only a recycled UserItemView is reused; a recycled title TextView falls through to a
        // fresh item view.
        if (convertView instanceof UserItemView) result = convertView;
        else result = new UserItemView(ctx, this, tools);

        UserItemView follower = (UserItemView)result;
        follower.setUser(user);

        return result;
    }

    private View createTitle(int pos, View result)
    {
        TextView title;
        // Reuses a recycled title bar; any other convertView is ignored.
        if (result instanceof TextView) title = (TextView)result;
        else title = createTitleBar(null);

        if (pos == 0)
        {
            int resourceId = getLabelIdForContactType();
            String label = Resource.getString(resourceId);
            // The first title names where the friends came from, through the follow_your_x format
            // string.
            title.setText(Resource.getString(R.string.follow_your_x, label));
        }
        else title.setText(Resource.getString(R.string.already_following));

        return title;
    }

    private int getLabelIdForContactType()
    {
        int resourceId;
        
        switch (mFriendType)
        {
            case CONTACTS:
                resourceId = R.string.contacts;
                break;
            case FACEBOOK:
                resourceId = R.string.facebook_friends;
                break;
            case TWITTER:
                resourceId = R.string.twitter_friends;
                break;
            default:
                resourceId = R.string.contacts;
                break;
        }
        
        return resourceId;
    }

    private TextView createTitleBar(String inTitle)
    {
        TextView title = UIFactory.createTextView(inTitle, UIFactory.titleTextSize, UIFactory.titleTextColor, tools);
        title.setPadding(UIFactory.paddingHorizontal, UIFactory.paddingVertical, UIFactory.paddingHorizontal, UIFactory.paddingVertical);
        title.setBackgroundColor(UIFactory.titleBackgroundColor);

        return title;
    }

    @Override
    public void addFollow(User inUser)
    {
        // Removing before adding keeps the user in one list only; a user missing from
        // mNotFollowing is still appended to mFollowing.
        mNotFollowing.remove(inUser);
        mFollowing.add(inUser);
        
        super.addFollow(inUser);
    }

    @Override
    public void removeFollow(User inUser)
    {
        mFollowing.remove(inUser);
        mNotFollowing.add(inUser);
        
        super.removeFollow(inUser);
    }
    
    /** Bulk action to follow all of the {@link User}s in this adapter */
    public void followAll()
    {
        // Generate the list of userids before transfering ownership of the list.
        String[] userIds = new String[mNotFollowing.size()];
        for (int i = 0; i < mNotFollowing.size(); i++) userIds[i] = mNotFollowing.get(i).getId();
        
        // The flags are set on the User objects themselves, so a later setData call that reads
        // isFollowing puts them in the followed section.
        for (User user : mNotFollowing) user.setFollowing(true);
        mFollowing.addAll(mNotFollowing);
        mNotFollowing.clear();

        // The positions of all rows shift, so the whole list is redrawn.
        notifyDataSetChanged();

        UIFactory.showMessage(ctx, Resource.getString(R.string.all_followers));
    }
    
    /**
     * @return The string used to identify this adapter's following activity when sending tracking information.
     */
    private String getFollowTrackingReferrerForFriendType()
    {
        String referrer;
        
        switch (mFriendType)
        {
            case CONTACTS:
                referrer = "find_friends.contacts";
                break;
            case FACEBOOK:
                referrer = "find_friends.facebook";
                break;
            case TWITTER:
                referrer = "find_friends.twitter";
                break;
            default:
                throw new IllegalArgumentException("FriendType must be one of CONTACTS, FACEOOK, TWITTER");
        }
        
        return referrer;
    }
}
