package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that tells a listener when its size changes, so content can be scaled to it.
 */
public class FramePanel extends FrameLayout
{
    public interface ResizeListener
    {
        void onResize();
    }

    private ResizeListener layoutListener;

    public FramePanel(Context context) {
        super(context);
    }

    public FramePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FramePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A panel that is already laid out reports its current size at once.
     */
    public void setLayoutListener(ResizeListener listener)
    {
        layoutListener = listener;
        if (listener != null && getWidth() > 0)
        {
            listener.onResize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutListener != null)
        {
            layoutListener.onResize();
        }
    }
}
