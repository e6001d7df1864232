/*
 * Moves a floating action button in step with an AppBarLayout inside a CoordinatorLayout. The
 * coordinator uses layoutDependsOn to choose the sibling to track. Whenever that app bar moves, it
 * calls onDependentViewChanged. That call divides the app bar's Y position by maxOffset and shifts
 * the button by that fraction of its height plus bottom margin. maxOffset is the action bar height
 * plus the tab bar height, computed once in the constructor.
 */
package com.daltaro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.creator.wassabiproductions.R;

@Deprecated
public class ScrollingFABBehavior extends CoordinatorLayout.Behavior
{
    private int maxOffset;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        // The casts assume this behavior is attached only to a FloatingActionButton; on any other
        // view they throw ClassCastException.
        return isAppBarDependency(parent, (FloatingActionButton) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        return updateFabTranslation(parent, (FloatingActionButton) child, dependency);
    }

    /**
     * CoordinatorLayout uses this two-argument constructor to create behaviors declared in XML
     * layouts.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maxOffset = getActionBarHeight(context) + ((int) context.getResources().getDimension(R.dimen.tab_bar_height));
    }

    public boolean isAppBarDependency(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        return dependency instanceof AppBarLayout;
    }

    // Slides the button off the bottom edge in step with the app bar's offset.
    public boolean updateFabTranslation(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        if (dependency instanceof AppBarLayout)
        {
            // Example: with maxOffset 200 and the app bar at Y -100, percentage is -0.5. A 56px
            // button with a 16px margin gives 72px, so the translation is +36 and the button sits
            // halfway off the bottom.
            float percentage = dependency.getY() / maxOffset;
            float marginsHeight = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin + child.getHeight();
            float translationOffset = -marginsHeight * percentage;
            child.setTranslationY(translationOffset);
        }
        // Returns true even for other dependencies, which tells the coordinator the child may have
        // moved.
        return true;
    }

    public static int getActionBarHeight(Context context)
    {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        // Falls back to 0 when the theme lacks actionBarSize; the array is recycled after reading,
        // as TypedArray requires.
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarHeight;
    }
}
