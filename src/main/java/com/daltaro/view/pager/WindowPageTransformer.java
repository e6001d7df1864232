package com.daltaro.view.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Draws a pager's pages one above the other, as WindowActivity does for its vertical pager: the
 * sideways slide is cancelled, the page moves by its height instead and fades out as it leaves.
 */
public class WindowPageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(final View page, final float position)
    {
        float transparency = 0.0f;
        if (position > -1.0f && position <= 1.0f)
        {
            transparency = 1.0f - Math.abs(position);
        }

        page.setAlpha(transparency);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
