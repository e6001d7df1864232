/*
 * FrameLayout kept square: its height is measured from the width spec, so it matches the width the
 * parent allows.
 */
package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height follows its width, for square thumbnails in a row.
 */
public class SquareFrameLayout extends FrameLayout
{
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's height spec is dropped; with an exact width of 200 px, the measured height
        // is also 200 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
