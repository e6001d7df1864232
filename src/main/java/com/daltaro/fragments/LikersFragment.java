/*
 * Shows the users who liked one Sequence in a vertical list and lets the host activity open a
 * chosen user. The Sequence id travels through the arguments Bundle built by
 * createAndPrepareFragment and is read back in onAttach, where the host is also required to
 * implement LikersCallback. createView binds the list and progress views, activityCreated gives
 * the list its layout manager and shows progress, and mSequenceLikersCallback later fills the list
 * and hides progress. Row taps go straight to the host, follow toggles pick a direction from the
 * user's current following flag, and the two nested request callbacks flip that flag and redraw
 * the list.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.LikersAdapter;
import com.daltaro.model.Users;
import com.daltaro.model.festival.User;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Fragment used to display a list of users who liked a given Sequence.
 */
@Deprecated
public class LikersFragment extends AbstractFragment {
    /**
     * Bundle key shared by createAndPrepareFragment, which writes the id, and onAttach, which
     * reads it back.
     */
    private static final String KEY_SEQUENCE_ID = "sequence_id";
    private String mSequenceId;

    private LikersCallback mCallback;
    private LikersAdapter mLikersAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private FrameLayout mProgressContainer;

    /**
     * Interface to communicate with the host of this Fragment.
     */
    public interface LikersCallback {
        /**
         * Callback triggered when the user selected one of the likers to open his profile
         * page.
         *
         * @param user The selected {@link com.daltaro.model.festival.User}.
         */
        void onUserSelected(User user);

    }

    /**
     * Builds and returns an instance of {@link LikersFragment} for the given Sequence id.
     *
     * @param sequenceId The id of the Sequence we want likers for.
     * @return A {@link LikersFragment} instance.
     */
    public static LikersFragment createAndPrepareFragment(String sequenceId) {
        LikersFragment likersFragment = new LikersFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString(KEY_SEQUENCE_ID, sequenceId);
        // Passing the id through arguments rather than a field lets it come back when the system
        // recreates the fragment from its saved arguments.
        likersFragment.setArguments(fragmentArgs);
        return likersFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is rethrown with the host's name so a host lacking the interface fails at
            // attach time rather than on the first row tap.
            mCallback = (LikersCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LikersCallback");
        }

        // Expects the fragment to have been built by createAndPrepareFragment, the only shown
        // place that sets these arguments.
        mSequenceId = getArguments().getString(KEY_SEQUENCE_ID);
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Uses mRecyclerView bound in createView, so createView has to run before this method.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Progress stays visible until mSequenceLikersCallback reports success or failure.
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likers, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.likers_list);
        mProgressContainer = (FrameLayout) view.findViewById(R.id.progress_container);

        return view;
    }

    /**
     * Handler for the likers response; both branches hide the progress container, so the spinner
     * stops whichever way the request ends.
     */
    private ResponseCallback<Users> mSequenceLikersCallback = new ResponseCallback<Users>() {

        @Override
        public void onSuccess(Users model) {
            // A new adapter is built for each response from the returned users, replacing any
            // earlier list; its row events go to mLikersItemCallback.
            mLikersAdapter = new LikersAdapter(mLikersItemCallback, model.getUsers());
            mRecyclerView.setAdapter(mLikersAdapter);

            mProgressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(ApiException apiError) {
            StringUtils.logError(apiError);
            Toast.makeText(getActivity(), "Likers list couldn't be downloaded", Toast.LENGTH_LONG).show();
            mProgressContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Bridges adapter row events: profile taps go to the host's LikersCallback, while follow
     * toggles are resolved inside this fragment.
     */
    private LikersAdapter.LikersItemCallback mLikersItemCallback = new LikersAdapter.LikersItemCallback() {

        @Override
        public void onUserSelected(User user) {
            mCallback.onUserSelected(user);
        }

        @Override
        public void onSelectedFriends(User user) {
            // The direction comes from the flag as currently shown: a user already followed is
            // unfollowed, any other is followed.
            if (user.isFollowing()) {
                unFollowUser(user);
            } else {
                followUser(user);
            }
        }

    };

    private void followUser(User user) {
        //TODO pass UserFollowCallback
    }

    private void unFollowUser(User user) {
        //TODO pass UserRemoveFollowCallback
    }

    /**
     * Request callback for a follow; on success it marks the user as followed and redraws the list
     * so the row shows the new state. RequestCallback hands the fragment back on each call, so it
     * is not kept in a field here.
     */
    private static class UserFollowCallback extends RequestCallback<Object, LikersFragment> {
        private User mUser;

        public UserFollowCallback(User user, LikersFragment friendsFragment) {
            super(friendsFragment);
            mUser = user;
        }

        @Override
        public void onSuccessCalled(Object object, LikersFragment friendsFragment) {
            Activity activity = friendsFragment.getActivity();
            // The activity can be gone when the response arrives, so the confirmation is shown
            // only while attached, but the flag and list update still run.
            if (activity != null) {
                UIFactory.showFollowedMessage(activity, mUser.getName());
            }

            mUser.setFollowing(true);
            // Every row is redrawn because the callback only holds the User, not its position in
            // the adapter.
            friendsFragment.mLikersAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailureCalled(ApiException apiError, LikersFragment friendsFragment) {
            StringUtils.logError(apiError);
        }
    }

    /**
     * Counterpart of UserFollowCallback for unfollowing; success clears the flag and redraws the
     * list, with no confirmation message.
     */
    private static class UserRemoveFollowCallback extends RequestCallback<Object, LikersFragment> {
        private User mUser;

        public UserRemoveFollowCallback(User user, LikersFragment friendsFragment) {
            super(friendsFragment);
            mUser = user;
        }

        @Override
        public void onSuccessCalled(Object object, LikersFragment friendsFragment) {
            mUser.setFollowing(false);
            friendsFragment.mLikersAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailureCalled(ApiException apiError, LikersFragment friendsFragment) {
            StringUtils.logError(apiError);
        }
    }

}
