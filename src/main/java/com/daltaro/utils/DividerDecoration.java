package com.daltaro.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between neighbouring items of a linear list, with the given space on each side
 * of it. Horizontal lists get vertical dividers, vertical lists horizontal ones.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration
{
    private final Drawable divider;
    private final int space;

    public DividerDecoration(Drawable divider, int space)
    {
        this.divider = divider;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The first item has nothing before it.
        if (parent.getChildAdapterPosition(view) <= 0)
        {
            return;
        }

        if (isHorizontal(parent))
        {
            outRect.left = dividerWidth() + 2 * space;
        }
        else
        {
            outRect.top = dividerHeight() + 2 * space;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0)
            {
                continue;
            }

            if (horizontal)
            {
                int right = child.getLeft() - space;
                divider.setBounds(right - dividerWidth(), child.getTop(), right, child.getBottom());
            }
            else
            {
                int bottom = child.getTop() - space;
                divider.setBounds(child.getLeft(), bottom - dividerHeight(), child.getRight(), bottom);
            }
            divider.draw(canvas);
        }
    }

    // A drawable without a size of its own (a plain colour) is one pixel thick.
    private int dividerWidth()
    {
        return Math.max(1, divider.getIntrinsicWidth());
    }

    private int dividerHeight()
    {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private static boolean isHorizontal(RecyclerView parent)
    {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }
}
