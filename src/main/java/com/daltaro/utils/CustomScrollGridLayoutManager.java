/*
 * A grid layout manager whose vertical scrolling is gated by a flag ANDed with the superclass's
 * own answer.
 */
package com.daltaro.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomScrollGridLayoutManager extends  GridLayoutManager
{
    /**
     * Starts true, so by default scrolling behaves like a plain GridLayoutManager.
     */
    private boolean  scrollEnabled = true;

    public CustomScrollGridLayoutManager(Context context,int spanCount)
    {
        super(context,spanCount);
    }

    @Override
    public boolean canScrollVertically()
    {
        return scrollEnabled && super.canScrollVertically();
    }
}
