/*
 * Shows a list of suggested users during login or registration, together with the owner's image
 * and name and styling taken from the screen. createView builds the views around an empty list,
 * and each onResume puts a spinner in the list's place. setupUsersList later swaps in a filtered
 * list, or moves on at once if no users remain. The host activity must implement
 * SuggestedUsersScreenCallbacks, which onAttach checks, and it receives onSuggestedUsersContinue
 * from either the empty case or continueButton.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.SuggestedUserAdapter;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Owner;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SuggestedUsersFragment extends AbstractFragment {
    public interface SuggestedUsersScreenCallbacks {
        void onSuggestedUsersContinue();
    }

    private TextView mTitleText;
    private TextView mCreatorName;
    private CircleImageView mCreatorImage;
    private RecyclerView mList;
    private ProgressBar mLoading;
    private LinearLayout mBg;
    private SuggestedUserAdapter mUsersAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The attached activity, cast in onAttach. It decides what happens after this screen.
     */
    private SuggestedUsersScreenCallbacks mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The failed cast is rethrown with a message that names the activity, so a host that
            // lacks the interface fails at attach time rather than on its first continue.
            mCallback = (SuggestedUsersScreenCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SuggestedUsersCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to the loading state. Only setupUsersList makes the list visible
        // again.
        mLoading.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not resolved against the
        // container.
        mBg = (LinearLayout) inflater.inflate(R.layout.fragment_suggested_users, null);
        mTitleText = (TextView) mBg.findViewById(R.id.fragment_suggested_users_main_text);
        mCreatorName = (TextView) mBg.findViewById(R.id.fragment_suggested_users_creator_name);
        mCreatorImage = (CircleImageView) mBg.findViewById(R.id.fragment_suggested_users_creator_image);
        mList = (RecyclerView) mBg.findViewById(R.id.fragment_suggested_users_list);
        mLoading = (ProgressBar) mBg.findViewById(R.id.fragment_suggested_users_progress_bar);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        Owner owner = Model.getInstance().getInitData().getOwner();
        if (owner != null) {
            UIFactory.getImageLoader(getActivity()).displayImage(owner.getProfileImage(), mCreatorImage, UIFactory.getImageOptions());
            mCreatorName.setText(owner.getName());
        }

        // screen is inherited from the base class. Without it the layout keeps its own styling and
        // the prompt text is never set.
        if (screen != null) {
            UIFactory.setBackground(mBg, screen.getBackground());
            UIFactory.styleText(mTitleText, ComponentFacade.getPromptFont(screen), ComponentFacade.getPromptColor(screen));
            mTitleText.setText(ComponentFacade.getPrompt(screen));
            UIFactory.styleText(mCreatorName, ComponentFacade.getCreatorFont(screen), ComponentFacade.getCreatorColor(screen));
        }

        // The cast lets a null screen through unchanged, but a screen of any other type throws
        // here.
        mUsersAdapter = new SuggestedUserAdapter(this, new ArrayList<User>(),
            (Screen.LoginAndRegistrationScreen.SuggestedUsersScreen)screen);
        mList.setAdapter(mUsersAdapter);

        return mBg;
    }

    public void setupUsersList(final List<User> users) {
        int size = users.size();
        ArrayList<User> listUsers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            User user = users.get(i);
            // Keeps only non-null users whose recent sequences are non-empty. For example, [a with
            // sequences, null, b without] leaves [a], so the list is shown.
            if (user != null && !StringUtils.isEmpty(user.getRecentSequences())) {
                listUsers.add(user);
            }
        }

        mUsersAdapter = new SuggestedUserAdapter(this, listUsers,
            (Screen.LoginAndRegistrationScreen.SuggestedUsersScreen)screen);
        mList.setAdapter(mUsersAdapter);

        if (listUsers.isEmpty()) {
            // The spinner stays visible in this case, because the host moves on to the next step.
            mCallback.onSuggestedUsersContinue(); // continue if list of users is empty
        } else {
            mList.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    public void continueButton() {
        mCallback.onSuggestedUsersContinue();
    }
}
