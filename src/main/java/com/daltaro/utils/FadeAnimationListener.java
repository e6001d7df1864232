package com.daltaro.utils;

import android.view.animation.Animation;

import com.daltaro.mvp.view.SwitchView;

import java.lang.ref.WeakReference;

/**
 * Shows the switched view when a fade-in starts and, when a fade-out ends, hides it or fades its
 * next message in, so it stays visible for the whole animation.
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

    /**
     * At the end of a fade-out the view is hidden once cleared (isSelected); otherwise its stored
     * message is swapped in and faded back in.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        SwitchView view = viewRef.get();
        if (view != null && !showing)
        {
            if (view.isSelected())
            {
                view.setEnabledState(false);
            }
            else
            {
                view.dismiss();
                view.setHeaderVisible(true);
                view.setLoading(true);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
