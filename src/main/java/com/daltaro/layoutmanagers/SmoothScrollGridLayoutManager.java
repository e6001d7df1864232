/*
 * A GridLayoutManager whose smooth scroll aligns the target item with the start edge instead of
 * scrolling only until the item becomes visible.
 */
package com.daltaro.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SmoothScrollGridLayoutManager extends GridLayoutManager {

    public SmoothScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built on each request, using the RecyclerView's context, and is aimed
        // at the requested adapter position.
        GridSmoothScroller scroller = new GridSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class GridSmoothScroller extends LinearSmoothScroller {

        public GridSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction comes from the grid layout itself, so the scroller knows which way to
            // travel toward the target position.
            return SmoothScrollGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Vertical scrolling stops with the target's top edge at the top of the list.
            return SNAP_TO_START;
        }

    }

}
