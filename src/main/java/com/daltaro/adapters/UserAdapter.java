/*
 * Binds a list of User objects to rows of UserItemView, reusing a recycled row when the list
 * supplies one and otherwise building a new view that keeps a reference back to this adapter.
 * Follow changes flip the user's following flag in place and then ask the list to redraw.
 */
package com.daltaro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.model.festival.User;
import com.daltaro.view.UserItemView;
import com.sileria.android.Tools;
import com.sileria.android.adapter.AbstractListAdapter;

import java.util.List;

public class UserAdapter extends AbstractListAdapter<User> {

    /**
     * Field initializers run after the superclass constructor, so this helper is created once per
     * adapter from the context that constructor leaves.
     */
    protected final Tools tools = new Tools(ctx);
    protected String mFollowTrackingReferrer;
    public UserAdapter(Context context, List<User> users) {
        super(context, users);
    }

    public UserAdapter(Context context, List<User> users, String followTrackingReferrer) {

        super(context, users);
        mFollowTrackingReferrer = followTrackingReferrer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getUserView(convertView, get(position));
    }

    public View getUserView(View convertView, User user) {

        UserItemView view;
        if (convertView == null) {
            view = new UserItemView(ctx, this, tools);
        } else {
            view = (UserItemView) convertView;
        }
        view.setUser(user);
        return view;
    }

    public void addFollow(User user) {
        user.setFollowing(true);
        notifyDataSetChanged();

    }

    public void removeFollow(User user) {
        user.setFollowing(false);
        notifyDataSetChanged();

    }

    public String getFollowTrackingReferrer() {
        return mFollowTrackingReferrer;
    }
}
