package com.daltaro.view.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Layers the pages as they slide (the pager draws them in reverse order): the page leaving to the
 * left slides away on top, the page coming from the right waits underneath, growing and fading in.
 */
public class PageTransformer implements ViewPager.PageTransformer
{
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(final View page, final float position)
    {
        if (position <= 0.0f || position >= 1.0f)
        {
            page.setAlpha(position <= -1.0f || position >= 1.0f ? 0.0f : 1.0f);
            page.setTranslationX(0.0f);
            page.setScaleX(1.0f);
            page.setScaleY(1.0f);
        }
        else
        {
            float scale = MIN_SCALE + (1.0f - MIN_SCALE) * (1.0f - position);
            page.setAlpha(1.0f - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
