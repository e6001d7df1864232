package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that the collapsing stage scales down towards a fixed point.
 */
public class ScalableRelativeLayout extends RelativeLayout
{
    public ScalableRelativeLayout(Context context) {
        super(context);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the layout by scale (1 = full size) about the point (pivotX, pivotY) of the view.
     */
    public void scaleStage(float scale, int pivotX, int pivotY)
    {
        setPivotX(pivotX);
        setPivotY(pivotY);
        setScaleX(scale);
        setScaleY(scale);
    }
}
