/*
 * Fragment pager adapter for up to three vertical pages: an optional top room, the window
 * navigation page created in the constructor, and an optional room. Pages are stored in a
 * SparseArray keyed by room type, and positions index its keys in ascending order. With all three
 * pages set, position 1 is the navigation page; without the top room it is position 0. After
 * changing the stored pages, callers need notifyDataSetChanged for the pager to pick up the new
 * count.
 */
package com.daltaro.adapters.window;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.daltaro.fragments.window.WindowNavFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerticalPagerAdapter extends FragmentStatePagerAdapter {
    public static final int TOP_ROOM = 0;
    public static final int WINDOW_NAV = 1;
    public static final int ROOM = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOP_ROOM, WINDOW_NAV, ROOM})
    public @interface RoomType {
    }

    /**
     * getItem maps the pager position to the set pages in key order, so pages keep room type
     * order whichever rooms are set.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public VerticalPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.put(WINDOW_NAV, new WindowNavFragment());
    }

    public void setTopRoomFragment(@NonNull final Fragment fragment) {
        fragments.put(TOP_ROOM, fragment);
    }

    public void setRoomFragment(@NonNull final Fragment fragment) {
        fragments.put(ROOM, fragment);
    }

    /**
     * Removing a key that is not present leaves the array unchanged.
     */
    public void removeRoomFragment() {
        fragments.remove(ROOM);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // valueAt follows sorted key order; e.g. with only WINDOW_NAV and ROOM set, position 0
        // gives the navigation fragment and position 1 the room.
        return fragments.valueAt(position);
    }

    // The top room and navigation pages stay; any other page is rebuilt
    @Override
    public int getItemPosition(Object object) {
        // The identity check is against the fragments stored now, so if a new top room fragment
        // replaces an old one, the old one no longer matches and falls through to POSITION_NONE.
        if (object == fragments.get(TOP_ROOM) || object == fragments.get(WINDOW_NAV)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }
}
