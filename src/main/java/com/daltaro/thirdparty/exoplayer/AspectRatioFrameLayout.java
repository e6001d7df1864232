package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps a width/height ratio: the side that its parent leaves free follows the
 * other one, and when both are fixed the frame shrinks to fit inside them.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /** Width divided by height; 0 measures like a plain FrameLayout. */
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean widthFixed = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean heightFixed = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        if (!heightFixed || (widthFixed && width / aspectRatio <= height)) {
            height = Math.round(width / aspectRatio);
        } else {
            width = Math.round(height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
