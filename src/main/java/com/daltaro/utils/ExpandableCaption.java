/*
 * Fades a caption out, swaps in new text with a line-limit toggle, fades it back in, and toggles
 * between two line limits on each tap. setCaption starts the fade-out; its end styles the view,
 * sets the stored text, toggles and starts the fade-in, whose end styles again and restores full
 * alpha. Both listeners hold the caption weakly and do nothing once it is gone.
 */
package com.daltaro.utils;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.festival.CallToActionBar;

import java.lang.ref.WeakReference;

public class ExpandableCaption
{
    /**
     * Static, so every instance shares these limits and each constructor overwrites them.
     */
    private static int expandedMaxLines;
    private static int collapsedMaxLines;

    private final View.OnClickListener clickListener = new ClickListener(this);
    private FadeListener animationListener;

    /**
     * Holds what the next toggle does, not the current state: true makes toggle apply
     * expandedMaxLines, after which it flips to false.
     */
    private boolean expanded = false;
    private String text = null;
    private final TextView captionView;
    private CallToActionBar actionBar;
    private View container;

    private static class ClickListener implements View.OnClickListener
    {
        private final WeakReference<ExpandableCaption> owner;

        ClickListener(ExpandableCaption owner)
        {
            this.owner = new WeakReference<ExpandableCaption>(owner);
        }

        @Override
        public void onClick(View view)
        {
            ExpandableCaption param = owner.get();
            if (param != null)
            {
                param.toggle(param.captionView);
            }
        }
    }

    private static class FadeListener implements Animation.AnimationListener
    {
        /**
         * Set from animateFade's fadeIn argument, so it is true while a fade-in runs and false
         * during a fade-out.
         */
        private boolean fadingOut;
        private final WeakReference<ExpandableCaption> owner;

        public FadeListener(ExpandableCaption owner)
        {
            this.owner = new WeakReference<ExpandableCaption>(owner);
        }

        public void setFadingOut(boolean val)
        {
            fadingOut = val;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            ExpandableCaption param = owner.get();
            if (param != null)
            {
                param.applyStyle();
                // A finished fade-out (flag false) is the point where the new text goes in and the
                // fade-in starts.
                if (!fadingOut)
                {
                    param.captionView.setText(param.text);
                    param.toggle(param.captionView);
                    param.animateFade(true);
                }
                else
                {
                    param.captionView.setAlpha(1.0f);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    public ExpandableCaption(View container, int expandedLines, int collapsedLines, CallToActionBar actionBar)
    {
        captionView = (TextView)container.findViewById(R.id.caption_text);
        expandedMaxLines = expandedLines;
        collapsedMaxLines = collapsedLines;
        animationListener = new FadeListener(this);
        this.actionBar = actionBar;
        this.container = container;
    }

    /**
     * Setting expanded first makes the toggle after the fade-out expand the caption. The text is
     * stored after the animation starts, but it is read only when the fade-out ends.
     */
    public void setCaption(String text)
    {
        expanded = true;
        captionView.setOnClickListener(clickListener);
        animateFade(false);
        this.text = text;
    }

    private void applyStyle()
    {
        UIFactory.applyFont(captionView, actionBar.getFontText(), actionBar.getColorText());
        container.setBackgroundColor(actionBar.getColorBackground());
    }

    private void toggle(final TextView view)
    {
        // Example: expanded true with limits 8 and 3 gives value 8 and prevValue 3; the animator
        // steps maxLines from 3 to 8 over 275 ms, and the next tap goes from 8 back to 3.
        final int value = expanded ? expandedMaxLines : collapsedMaxLines;
        final int prevValue = expanded ? collapsedMaxLines : expandedMaxLines;
        applyMaxLines(value, view);
        ObjectAnimator.ofInt(view, "maxLines", prevValue, value).setDuration(275).start();
        expanded = !expanded;
        view.invalidate();
    }

    private void applyMaxLines(final int maxLines, final TextView captionView)
    {
        captionView.setMaxLines(maxLines);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.invalidate();
        // Posted, so the movement method changes after the current pass on the view's thread.
        captionView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolling is only enabled when the caption is not limited to the expanded line count
                captionView.setMovementMethod(maxLines == expandedMaxLines ? null : new ScrollingMovementMethod());
            }
        });
    }

    private void animateFade(boolean fadeIn)
    {
        Animation a = UIFactory.createAlphaAnimation(fadeIn ? 0.0f : 1.0f, fadeIn ? 1.0f : 0.0f, 200);
        animationListener.setFadingOut(fadeIn);
        a.setAnimationListener(animationListener);
        captionView.startAnimation(a);
    }
}
