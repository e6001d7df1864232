package com.daltaro.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Grow-in of a count badge that has just appeared: it scales up from nothing and overshoots a
 * little before settling at full size.
 */
public final class BadgeAnimation
{
    private static final long DURATION_MS = 300;

    private BadgeAnimation()
    {
    }

    public static Animator create(View badge)
    {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(badge,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new OvershootInterpolator());
        return animator;
    }
}
