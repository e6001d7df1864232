package com.daltaro.thirdparty.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that pages vertically. Touch events reach the pager with x and y swapped, so a
 * vertical drag pages it; the page transformer set by the host draws the pages one above the other.
 */
public class VerticalViewPager extends ViewPager
{
    public VerticalViewPager(Context context)
    {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        // Horizontal scrolling belongs to the children (e.g. a horizontal pager inside a page).
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Give the event back to the children as it came.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(swapXY(event));
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // The pager asks with x, y and dx swapped (see swapXY), about sideways scrolling: ask the
        // views under the finger about vertical scrolling instead, at the point as touched.
        if (v != this || getWidth() == 0 || getHeight() == 0)
        {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return scrollsVertically(this, false, dx, y * getWidth() / getHeight(), x * getHeight() / getWidth());
    }

    private static boolean scrollsVertically(View v, boolean checkV, int dy, int x, int y)
    {
        if (v instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) v;
            int innerX = x + v.getScrollX();
            int innerY = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--)
            {
                View child = group.getChildAt(i);
                if (innerX >= child.getLeft() && innerX < child.getRight() && innerY >= child.getTop()
                        && innerY < child.getBottom() && child.getVisibility() == View.VISIBLE
                        && scrollsVertically(child, true, dy, innerX - child.getLeft(), innerY - child.getTop()))
                {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    /**
     * Swaps the event's x and y in place, scaled to the view's sides, and returns it.
     */
    private MotionEvent swapXY(MotionEvent event)
    {
        float width = getWidth();
        float height = getHeight();

        if (width > 0 && height > 0)
        {
            float newX = (event.getY() / height) * width;
            float newY = (event.getX() / width) * height;
            event.setLocation(newX, newY);
        }

        return event;
    }
}
