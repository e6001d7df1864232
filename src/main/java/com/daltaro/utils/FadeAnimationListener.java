package com.daltaro.utils;

import android.view.animation.Animation;

import com.daltaro.mvp.view.SwitchView;

import java.lang.ref.WeakReference;

/**
 * Shows the switched view when a fade-in starts and hides it when a fade-out ends, so it stays
 * visible for the whole animation.
 */
public class FadeAnimationListener implements Animation.AnimationListener
{
    private final WeakReference<SwitchView> viewRef;
    private boolean showing;

    public FadeAnimationListener(SwitchView view)
    {
        viewRef = new WeakReference<>(view);
    }

    /**
     * True for the next animation fading the view in, false for one fading it out.
     */
    public void setShowing(boolean showing)
    {
        this.showing = showing;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        SwitchView view = viewRef.get();
        if (view != null && showing)
        {
            view.setEnabledState(true);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        SwitchView view = viewRef.get();
        if (view != null && !showing)
        {
            view.setEnabledState(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
