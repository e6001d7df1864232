/*
 * Pages through the quick-tour screens with one QuickTourFragment each, built from its QuickTour
 * and its index. The tour list is fetched from ComponentFacade once, when the adapter is
 * constructed, and the page count is that list's size.
 */
package com.daltaro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.daltaro.fragments.QuickTourFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.QuickTour;

import java.util.List;

public class QuickTourPagerAdapter extends FragmentStatePagerAdapter{
    private List<QuickTour> quickTours;

    public QuickTourPagerAdapter(FragmentManager fm) {
        super(fm);
        quickTours = ComponentFacade.getQuickTours();
    }

    @Override
    public Fragment getItem(int position) {

        return QuickTourFragment.createNewSubFlowPage(quickTours.get(position), position);
    }

    @Override
    public int getCount() {
        return quickTours.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to the base class, which drops the page fragment and keeps its saved
        // state.
        super.destroyItem(container, position, object);
    }
}
