/*
 * A ScrollView whose height is capped at maxHeight by replacing the parent's height constraint in
 * onMeasure. When inflated from XML outside the editor preview, the cap comes from the first
 * styleable attribute, falling back to UIFactory.minViewHeight. updateMaxHeight can recompute the
 * cap from the display height. With the one-argument constructor and no update, maxHeight stays 0.
 */
package com.daltaro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.daltaro.UIFactory;
import com.daltaro.res.StyleableAttrs;

public class MaxHeightScrollView extends ScrollView
{
    private int maxHeight;
    private boolean hashTagsEnabled = false;

    public MaxHeightScrollView(Context context)
    {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (!isInEditMode())
        {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (!isInEditMode())
        {
            readAttributes(context, attrs);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        if (!isInEditMode())
        {
            readAttributes(context, attrs);
        }
    }

    public void setHashTagsViewEnabled(boolean enabled)
    {
        if (hashTagsEnabled != enabled)
        {
            hashTagsEnabled = enabled;

            invalidate();
        }
    }

    /**
     * Subtracts both given heights and UIFactory.heightOffset from the display height, never going
     * below UIFactory.minViewHeight. For example, display 1000, subtractions 400 and 300, an
     * offset of 100 and a minimum of 250 give 200, which clamps to 250.
     */
    public void updateMaxHeight(int displayHeight, int subtraction1, int subtraction2)
    {
        int newMaxHeight = Math.max(displayHeight - subtraction1 - subtraction2 - UIFactory.heightOffset, UIFactory.minViewHeight);
        // Called on every layout pass: only a change asks for another one, or layout never ends.
        if (newMaxHeight != maxHeight) {
            maxHeight = newMaxHeight;
            requestLayout();
        }
    }

    private void readAttributes(Context context, AttributeSet bindings)
    {
        if (bindings != null)
        {
            TypedArray arr = context.obtainStyledAttributes(bindings, StyleableAttrs.MaxHeightScrollView);
            final int dim = UIFactory.minViewHeight;
            // Index 0 is the first entry of the styleable array; an unset attribute yields
            // minViewHeight.
            maxHeight = arr.getDimensionPixelSize(0, dim);
            arr.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's height spec is discarded, not combined: content shorter than maxHeight
        // wraps, and taller content is held to maxHeight and scrolls.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight,
                        MeasureSpec.AT_MOST));
    }
}
