/*
 * Makes smoothScrollToPosition end with the target row aligned to the top of the list, rather than
 * just scrolled into view.
 */
package com.daltaro.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Linear layout manager whose smooth scrolls use a scroller that snaps the target row to the
 * start, like SmoothScrollGridLayoutManager.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made on each call. It asks this manager for the direction to the
        // target, so reversed layouts still scroll the right way.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target's top edge with the list's top, even when a
                // shorter scroll would already show it.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
