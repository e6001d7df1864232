/*
 * Outer pager adapter with one page per window section. Each page inflates a layout holding a tab
 * header and an inner pager, links the tabs to that pager, and hands the page to a new
 * SectionViewHolder. Holders are kept by position while their page exists, so refreshSection can
 * send a live section back to its first window. setData replaces the list, and because
 * getItemPosition answers POSITION_NONE for every page, all pages are torn down and rebuilt.
 */
package com.daltaro.adapters.window;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.viewholders.window.SectionViewHolder;
import com.daltaro.model.WindowSection;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends PagerAdapter {
    private static final int DEFAULT_PAGE_INDEX = 0;

    private List<WindowSection> windowSections = new ArrayList<>();
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the holders of pages
     * the pager currently keeps; a position without a page maps to null.
     */
    private SparseArray<SectionViewHolder> viewHolders = new SparseArray<>();

    public void setData(@NonNull final List<WindowSection> windowSections) {
        this.windowSections = windowSections;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every data change so they show the current sections.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return windowSections.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which instantiateItem returns as the page key.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_window_section, container, false);
        ViewPager windowPager = (ViewPager) view.findViewById(R.id.window_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.window_header);
        tabLayout.setupWithViewPager(windowPager);

        SectionViewHolder sectionVh = new SectionViewHolder(view, windowSections.get(position));
        // Stored under the page position; destroyItem removes it again by the same position.
        viewHolders.put(position, sectionVh);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewHolders.remove(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return windowSections.get(position).getTitle();
    }

    public void refreshSection(int sectionIndex) {
        // Null when the section's page is not currently instantiated, e.g. beyond the pager's
        // offscreen page limit; in that case the call does nothing.
        SectionViewHolder sectionVh = viewHolders.get(sectionIndex);
        if (sectionVh != null) {
            // Moves that section's inner pager back to its first window.
            sectionVh.setSelectedWindow(DEFAULT_PAGE_INDEX);
        }
    }
}
