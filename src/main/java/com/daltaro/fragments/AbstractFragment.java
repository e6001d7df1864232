/*
 * A deprecated base fragment that ties each screen to the shared Model and to a hosting
 * BaseActivity. The constructor looks up and tracks a Screen component for the concrete subclass.
 * The final lifecycle callbacks forward to the create, createView and activityCreated hooks only
 * when the Model has init data. On each resume it records the current page and shows or hides the
 * action bar. Attach and detach push and pop the fragment on the activity, so the host must be a
 * BaseActivity or the casts fail.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.Screen2;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;

@Deprecated
public abstract class AbstractFragment extends Fragment implements ComponentAwareHandler {
    protected static final String KEY_SEQUENCE_ID = "sequence_id";

    protected final Model model = Model.getInstance();

    /**
     * Looked up by getClass(), so it is the component for the concrete subclass, not for
     * AbstractFragment.
     */
    protected Screen screen;

    /**
     * Defaults to false, so the action bar is shown on resume unless a subclass calls
     * setAutoHideActionBar(true).
     */
    private boolean mAutoHideActionBar = false;

    protected AbstractFragment() {
        screen = (Screen) Component.fetchAndTrackComponent(getClass());
    }

    public Screen getScreen() {
        return screen;
    }

    protected void setAutoHideActionBar(boolean autoHide) {
        mAutoHideActionBar = autoHide;
    }

    protected void create(Bundle savedInstanceState) {
    }

    /**
     * Runs only when init data exists; otherwise onCreateView returns null and this hook is
     * skipped.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void activityCreated(Bundle savedInstanceState) {
    }

    /**
     * Defaults to the fragment's root view; a subclass can return an inner scrolling view instead.
     */
    protected View getRootScrollingView() {
        return getView();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same init-data guard in all three lifecycle methods, so subclass hooks can rely on init
        // data being present.
        if (model == null || model.getInitData() == null) {
            return;
        }

        create(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (model == null || model.getInitData() == null) {
            return null;
        }

        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (model == null || model.getInitData() == null) {
            return;
        }

        activityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this fragment re-applies its page and action bar
        // state.
        setCurrentPage();
        showOrHideActionBar();
    }

    private void setCurrentPage() {
        Screen2 page = Screen2.fromFragmentClass(getClass());
        model.setCurrentPage(page);
    }

    void showOrHideActionBar() {
        BaseActivity baseActivity = (BaseActivity) getActivity();

        if (mAutoHideActionBar) {
            baseActivity.hideActionBar();
        } else {
            baseActivity.showActionBar();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // pushFragment must stay paired with popFragment in onDetach; popFragment takes no
        // argument, so this relies on fragments detaching in reverse order of attaching.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.pushFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.popFragment();
    }

    /**
     * Default false means the back press is not consumed by this fragment.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Default false means the menu item is not handled here.
     */
    public boolean onMenuOption(MenuItem item) {
        return false;
    }
}
