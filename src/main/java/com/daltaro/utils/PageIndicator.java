/*
 * Builds a row of count page dots in a container and shows one as selected by flipping each dot's
 * selected and unselected views.
 */
package com.daltaro.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;

public class PageIndicator
{
    private ViewGroup container;
    private int count;
    private int dotSize;

    public PageIndicator(ViewGroup container, int count, int dotSize)
    {
        this.container = container;
        this.count = count;
        this.dotSize = dotSize;
        createDots();
    }

    private void createDots()
    {
        for (int i = 0; i < count; i++)
        {
            // Inflated without a parent, so the size comes from addView's dotSize by dotSize.
            final View dotElement = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_dot_item, null, false);
            container.addView(dotElement, dotSize, dotSize);
        }

        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index)
    {
        // Walks every child of the container, so each must hold both dot views; an index outside 0
        // to count-1 leaves all dots unselected.
        for (int i = 0; i < container.getChildCount(); i++)
        {
            final View selectedView = container.getChildAt(i).findViewById(R.id.dot_element_selected);
            final View unselectedView = container.getChildAt(i).findViewById(R.id.dot_element_unselected);

            selectedView.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            unselectedView.setVisibility(i != index ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
