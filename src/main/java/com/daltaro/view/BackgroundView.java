/*
 * An ImageView that routes setBackground into setImageDrawable, so a drawable passed as background
 * is drawn as the image content under the view's scale type instead of behind it.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundView extends ImageView
{
    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackground(Drawable drawable)
    {
        setImageDrawable(drawable);
    }
}
