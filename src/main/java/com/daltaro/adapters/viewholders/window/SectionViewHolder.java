/*
 * Binds one section page to its presenter. The constructor finds the inner pager and gives it a
 * window adapter, a page-change listener and a page transformer, then ties the presenter's
 * subscribe and unsubscribe to the root view being attached to and detached from its window. The
 * presenter pushes the window list in through setWindows and moves the pager through
 * setSelectedWindow. A swipe runs the other way: through the listener into onWindowSelected, which
 * tells the presenter and records the index. currentWindowIndex is the state both directions
 * share.
 */
package com.daltaro.adapters.viewholders.window;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.window.WindowAdapter;
import com.daltaro.mvp.view.WindowSelectionView;
import com.daltaro.model.Window;
import com.daltaro.model.WindowSection;
import com.daltaro.presenters.navigation.WindowNavigator;
import com.daltaro.presenters.navigation.WindowSectionPresenter;
import com.daltaro.view.pager.WindowPageTransformer;

import java.lang.ref.WeakReference;
import java.util.List;

public class SectionViewHolder implements WindowSelectionView {
    private static final int DEFAULT_PAGE_INDEX = 0;

    private ViewPager windowPager;
    private WindowAdapter windowAdapter;
    private WindowSectionPresenter presenter;
    /**
     * Index last reported by a page swipe; it starts at 0, the same value as DEFAULT_PAGE_INDEX.
     */
    private int currentWindowIndex;

    public SectionViewHolder(@NonNull final View rootView,
                             @NonNull final WindowSection windowSection) {

        windowPager = (ViewPager) rootView.findViewById(R.id.window_pager);
        windowAdapter = new WindowAdapter();
        presenter = new WindowSectionPresenter(this, windowSection);

        windowPager.setAdapter(windowAdapter);
        windowPager.addOnPageChangeListener(new WindowChangeListener(this));
        windowPager.setPageTransformer(true, new WindowPageTransformer());

        // Subscription follows the root view's attach state, so a page the outer pager removes
        // from its container stops getting presenter updates until it is attached again.
        rootView.addOnAttachStateChangeListener(new ViewStateChangeListener());
    }

    @Override
    public void setWindows(@NonNull final List<Window> windows) {
        windowAdapter.setWindows(windows);
    }

    @Override
    public void setSelectedWindow(final int windowIndex) {
        // The check uses the index recorded before this move, so the ping goes out only when
        // leaving the first page; e.g. moving from page 0 to page 3 sends it, while moving from 3
        // back to 0 does not.
        if (currentWindowIndex == DEFAULT_PAGE_INDEX) {
            WindowNavigator.getInstance().sendViewTrackingPing();
        }
        windowPager.setCurrentItem(windowIndex);
    }

    private void onWindowSelected(final int windowIndex) {
        presenter.selectWindow(windowIndex);
        // Recorded after the presenter call, so while selectWindow runs the field still holds the
        // previous index.
        currentWindowIndex = windowIndex;
    }

    // Holds the view holder weakly so the pager listener does not keep it alive
    private static class WindowChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private WeakReference<SectionViewHolder> viewHolderReference;

        private WindowChangeListener(final SectionViewHolder viewHolder) {
            viewHolderReference = new WeakReference<>(viewHolder);
        }

        @Override
        public void onPageSelected(final int position) {
            SectionViewHolder viewHolder = viewHolderReference.get();
            if (viewHolder != null) {
                viewHolder.onWindowSelected(position);
            }
        }
    }

    /**
     * Unlike WindowChangeListener this is an inner class, so it reaches the presenter through the
     * holder it belongs to.
     */
    private class ViewStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            presenter.subscribe();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            presenter.unsubscribe();
        }
    }
}
