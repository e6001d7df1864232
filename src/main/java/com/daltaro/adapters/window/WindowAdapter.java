/*
 * Inner pager adapter that shows one page per window of a section, titles each page with the
 * window's menu title, and creates a WindowViewHolder for each page as it is instantiated.
 */
package com.daltaro.adapters.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.viewholders.window.WindowViewHolder;
import com.daltaro.model.Window;

import java.util.ArrayList;
import java.util.List;

public class WindowAdapter extends PagerAdapter {
    private List<Window> windows = new ArrayList<>();

    public void setWindows(@NonNull final List<Window> windows) {
        this.windows = windows;
    }

    @Override
    public int getCount() {
        return windows.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which instantiateItem returns as the page key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return windows.get(position).getMenuTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_window, container, false);
        // The view holder binds itself to the view through its attach listener
        new WindowViewHolder(view, windows.get(position), context);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing an attached view detaches it, which fires the holder's detach listener and
        // releases its presenter.
        container.removeView((View) object);
    }
}
