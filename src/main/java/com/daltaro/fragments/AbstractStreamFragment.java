/*
 * Shares stream-fragment behavior: a hasNext paging flag, error handling that shows a toast and
 * pops the back stack, and floating action button control. onTabSelected expands the app bar, then
 * hides the button for anonymous accounts or attaches mFABListener and styles it from the screen's
 * action item. Clicks call onFABClicked, which alternates between openFABMenu and closeFABMenu;
 * both act only when the action item's identifier is "Menu Create", and they track state in
 * mIsFABMenuOpened. DelegatingScrollListener forwards each RecyclerView scroll callback to its
 * registered listeners in the order they were added.
 */
package com.daltaro.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.VictoriousApp;
import com.daltaro.support.AppException;
import com.daltaro.view.NewPostDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractStreamFragment contains the methods and variables shared
 * by the stream fragments.
 */
public abstract class AbstractStreamFragment extends AbstractFragment implements NewPostDialog.FabMenuCallback {
    /**
     * Starts true and is exposed through hasNext().
     */
    protected boolean mHasNext = true;
    protected View.OnClickListener mFABListener;
    protected boolean mIsFABMenuOpened = false;

    /**
     * If there is more content to load.
     *
     * @return true if there is more content, false otherwise
     */
    public boolean hasNext() {
        return mHasNext;
    }

    /**
     * Show error msg and kick fragment off the stack.
     *
     * @param ae AppException caused by an incorrect API request
     */
    protected void handleInvalidCommandException(AppException ae) {
        StringUtils.logError(ae);
        // Uses the application context, so the toast does not depend on this fragment, which
        // popBackStack then removes.
        Toast.makeText(VictoriousApp.getAppContext(), getErrorMsgId(), Toast.LENGTH_LONG).show();
        getFragmentManager().popBackStack();
    }


    /**
     * Get the appropriate error msg String ID.
     *
     * @return the appropriate error msg String ID
     */
    protected int getErrorMsgId() {
        return R.string.msg_problem_loading_content;
    }

    public AbstractStreamFragment() {
        mFABListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks from other views are ignored, so the cast in onFABClicked always sees a
                // FloatingActionButton.
                if (v instanceof FloatingActionButton) {
                    onFABClicked(v);
                }
            }
        };
    }

    public boolean isFABMenuOpen() {
        return mIsFABMenuOpened;
    }

    /**
     * Opens the floating action button menu.
     *
     * @param fab The floating action button clicked by the user
     */
    public void openFABMenu(FloatingActionButton fab) {
        // Opening requires both the "Menu Create" identifier and a closed menu, so repeated calls
        // do not open the dialog twice; the button's vertical translation is reset to 0 first.
        if (screen.getActionButtonItem().getIdentifier().equals("Menu Create") && !mIsFABMenuOpened) {
            mIsFABMenuOpened = true;
            fab.setTranslationY(0);
            fab.invalidate();
            NewPostDialog.openNewPostDialog(fab, this);
        }
    }

    @Override
    public void closeFABMenu(FloatingActionButton fab) {
        // Mirrors openFABMenu: it acts only for "Menu Create" when the menu is open.
        if (screen.getActionButtonItem().getIdentifier().equals("Menu Create") && mIsFABMenuOpened) {
            mIsFABMenuOpened = false;
            NewPostDialog.closeNewPostDialog(fab);
        }
    }

    public void onTabSelected() {
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_add);
        final CoordinatorLayout container = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_layout);
        AppBarLayout layout = (AppBarLayout) getActivity().findViewById(R.id.appbar_layout);

        if (container != null && layout != null) {
            // A nested pre-scroll of -1000 pixels (scrolling up) moves the app bar fully back into
            // view.
            AppBarLayout.Behavior behavior =
                    (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) layout.getLayoutParams()).getBehavior();
            // Show the hidden App bar
            behavior.onNestedPreScroll(container, layout, null, 0, -1000, new int[2]);
        }

        if (fab != null) {
            // Anonymous accounts get no button; otherwise the listener is always attached, but
            // styling needs a non-null screen.
            if (model.isAnonAccount()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(mFABListener);
                if (screen != null) {
                    UIFactory.styleActionButton(fab, screen.getActionButtonItem());
                }
            }
        }
    }

    public void onTabUnselected() {
    }

    protected void onFABClicked(View fab) {
        if (mIsFABMenuOpened) {
            closeFABMenu((FloatingActionButton) fab);
        } else {
            openFABMenu((FloatingActionButton) fab);
        }
    }

    protected static class DelegatingScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Listeners are called in the order they were added, and a listener added twice is called
         * twice.
         */
        private final List<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();

        protected void addDelegatingScrollListener(RecyclerView.OnScrollListener scrollListener) {
            this.scrollListeners.add(scrollListener);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            for (RecyclerView.OnScrollListener scrollListener : scrollListeners) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            for (RecyclerView.OnScrollListener scrollListener: scrollListeners) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    }
}
