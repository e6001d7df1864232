/*
 * Turns touch events into drag and snap calls on a StageCollapseController, keeping the last
 * finger y between events.
 */
package com.daltaro.utils;

import android.view.MotionEvent;

import com.daltaro.activities.StageCollapseController;

public class ScrollTouchHandler {

    private StageCollapseController scrollTarget;

    private float lastY = 0;

    public ScrollTouchHandler(StageCollapseController scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN records the start point, then falls through to share UP's call to
                // snapToNearestStop(0).
                lastY = motionEvent.getY();
                // falls through
            case MotionEvent.ACTION_UP:
                scrollTarget.snapToNearestStop(0);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTarget.snapToNearestStop(1);
                float newY = motionEvent.getY();
                // The drag amount is the previous y minus the current y, so moving from 300 to 280
                // drags by 20. The cast truncates, so 2.7 becomes 2 and the fraction is lost.
                scrollTarget.dragBy((int)(lastY - newY));
                lastY = motionEvent.getY();
                break;
            default:
                //do nothing
        }
    }
}
