/*
 * Shows a set of window sections as swipeable pages under a tab header, with a WindowMenuPresenter
 * as the source of data and selection. The presenter calls back through setWindowSections and
 * setSectionSelected to fill the adapter and move the pager. A user swipe goes the other way:
 * SectionChangeListener reports the page to onSectionSelected, which informs the presenter and
 * refreshes that page. The presenter's subscription is disposed in onStop and restored in onStart.
 * The last visibility hint is kept so that onResume sends a tracking ping only while the fragment
 * is visible.
 */
package com.daltaro.fragments.window;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.window.SectionAdapter;
import com.daltaro.mvp.view.WindowSectionsView;
import com.daltaro.model.WindowSection;
import com.daltaro.presenters.navigation.WindowMenuPresenter;
import com.daltaro.presenters.navigation.WindowNavigator;
import com.daltaro.view.pager.PageTransformer;

import java.lang.ref.WeakReference;
import java.util.List;

public class WindowNavFragment extends Fragment implements WindowSectionsView {
    private WindowMenuPresenter windowNavPresenter;

    private SectionAdapter sectionAdapter;
    private ViewPager windowSectionPager;
    private boolean isVisibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_window_nav, container, false);

        windowSectionPager = (ViewPager) layout.findViewById(R.id.window_horizontal_pager);
        windowSectionPager.setPageTransformer(true, new PageTransformer());

        TabLayout tabLayout = (TabLayout) layout.findViewById(R.id.window_header);
        tabLayout.setupWithViewPager(windowSectionPager);

        sectionAdapter = new SectionAdapter();
        windowSectionPager.setAdapter(sectionAdapter);
        // The listener holds this fragment only weakly, so the pager does not keep it alive.
        windowSectionPager.addOnPageChangeListener(new SectionChangeListener(this));

        // Created after the pager and adapter are assigned, because the view callbacks the
        // presenter drives use both fields.
        windowNavPresenter = new WindowMenuPresenter(this);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the dispose in onStop, so each start after a stop subscribes again.
        windowNavPresenter.resubscribeIfDisposed();
    }

    @Override
    public void onStop() {
        super.onStop();
        windowNavPresenter.dispose();
    }

    @Override
    public void setWindowSections(List<WindowSection> windowSections) {
        sectionAdapter.setData(windowSections);
    }

    @Override
    public void setSectionSelected(int windowSectionIndex) {
        windowSectionPager.setCurrentItem(windowSectionIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser) {
            WindowNavigator.getInstance().sendViewTrackingPing();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // The system can deliver the hint before onCreateView, while windowNavPresenter is still
        // null. The isResumed guard reaches the presenter only after the view has been built, so
        // the first argument is always true here.
        if (isResumed()) {
            windowNavPresenter.handleReadyState(isResumed(), isVisibleToUser);
        }
    }

    /**
     * Runs for each page the pager reports as selected. It tells the presenter first and then
     * refreshes the adapter's page at the same position.
     */
    private void onSectionSelected(int position) {
        windowNavPresenter.selectSection(position);
        sectionAdapter.refreshSection(position);
    }

    /**
     * The class is static and holds a weak reference, so a pending page event never holds a strong
     * reference to the fragment. If the fragment has been collected, the event is dropped.
     */
    private static class SectionChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private WeakReference<WindowNavFragment> fragmentReference;

        private SectionChangeListener(WindowNavFragment fragment) {
            this.fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void onPageSelected(int position) {
            WindowNavFragment weakFragment = fragmentReference.get();

            if (weakFragment != null) {
                weakFragment.onSectionSelected(position);
            }
        }
    }
}
