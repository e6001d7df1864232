/*
 * Pager adapter that can return the fragment already placed at a page, by rebuilding the tag
 * FragmentPagerAdapter gives each fragment it adds.
 */
package com.daltaro.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentFinderPagerAdapter extends FragmentPagerAdapter {

    protected int mViewId;
    protected FragmentManager mFragmentManager;

    public FragmentFinderPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container id is part of the tag, so lookups work only after some page has been
        // instantiated.
        mViewId = container.getId();
        return super.instantiateItem(container, position);
    }

    public Fragment getFragmentAtPosition(int index) {
        // Returns null when no fragment for that page has been added yet.
        return mFragmentManager.findFragmentByTag(getFragmentTag(mViewId, this.getItemId(index)));
    }

    private static String getFragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
