/*
 * Builds the pieces of a floating text effect in a FrameLayout. One piece is a text view showing
 * either the primary or the secondary string, bottom-aligned with a matching left margin; the
 * other is an animation set that moves the view upward while its opacity changes. The active flag
 * and both handlers are static, so cancel affects every instance at once.
 */
package com.daltaro.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltaro.UIFactory;

public class TextAnimator {

    private static boolean active;
    /**
     * Created when the class loads, so both handlers run on the looper of the thread that first
     * used TextAnimator.
     */
    private static Handler showHandler = new Handler();
    private static Handler hideHandler = new Handler();

    private String primaryText;
    private String secondaryText;
    private int index = -1;
    private FrameLayout container;
    public Context context;

    public TextAnimator(Context context, FrameLayout container, String primaryText, String secondaryText) {
        this.context = context;
        this.container = container;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * Removes every pending callback and message from both shared handlers, not only those posted
     * by this instance.
     */
    public void cancel() {
        active = false;
        hideHandler.removeCallbacksAndMessages(null);
        showHandler.removeCallbacksAndMessages(null);
    }

    public AnimationSet createAnimationSet() {
        // Moves the view from 1000 pixels below its place to 100 pixels above it over 2 seconds,
        // with x fixed.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 1000f,
                Animation.ABSOLUTE, -100f
        );
        translateAnimation.setDuration(2000);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(1500);

        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(0);
        fadeIn.setDuration(400);

        // Passing false lets each child keep its own interpolator. Both fades start at offset 0
        // and run together, so their alpha values combine instead of playing as a fade-in then a
        // fade-out.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);

        return animationSet;
    }

    /**
     * Sizes the view to the given width and height and sets only a left margin, either the primary
     * offset or the secondary one.
     */
    private static FrameLayout.LayoutParams createLayoutParams(boolean showPrimary, int width, int height, int primaryTranslationOffset, int secondaryTranslationOffset) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        if (showPrimary) {
            layoutParams.setMargins(primaryTranslationOffset, 0, 0, 0);
        } else {
            layoutParams.setMargins(secondaryTranslationOffset, 0, 0, 0);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        return layoutParams;
    }

    public TextView createTextView(boolean showPrimary) {

        TextView view = null;

        // Without a context no view is built, and null is returned.
        if(context != null) {
            view = new TextView(context);
            // setTextSize(float) takes scaled pixels, so this is 50 sp.
            view.setTextSize(50);
            view.setVisibility(View.INVISIBLE);
            if (showPrimary) {
                view.setText(primaryText);
            } else {
                view.setText(secondaryText);
            }

            view.setLayoutParams(createLayoutParams(
                    showPrimary,
                    UIFactory.DISPLAY_WIDTH,
                    UIFactory.DISPLAY_HEIGHT,
                    UIFactory.PRIMARY_TEXT_MARGIN,
                    UIFactory.SECONDARY_TEXT_MARGIN));

            view.setVisibility(View.INVISIBLE);
        }

        return  view;
    }

}
