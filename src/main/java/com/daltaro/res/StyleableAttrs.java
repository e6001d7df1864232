package com.daltaro.res;

import com.creator.wassabiproductions.R;

/**
 * Attribute sets of the app's custom views, as generated into R.styleable.
 */
public final class StyleableAttrs
{
    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;

    private StyleableAttrs()
    {
    }
}
