/*
 * A two-button vote overlay over a dimmed, touch-blocking background, inflated from a layout into
 * this view. It works only if the main forum screen's composer supplies a poll button config at
 * construction; otherwise enabled stays false and showPoll and hidePoll do nothing. showPoll
 * labels the buttons from the first two InteractionButtons, builds a TextAnimator and hands it to
 * listeners that, on each tap, float an animated text view and send a vote request. hidePoll
 * slides the composer away and cancels the animator.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.InteractionButton;
import com.daltaro.model.festival.TwoButtonAnimatedPollComposerButton;
import com.daltaro.net.Requests;
import com.daltaro.utils.TextAnimator;

import java.lang.ref.WeakReference;
import java.util.List;

public class InteractionPoll extends FrameLayout
{
    private FrameLayout pollView;
    private View blurBackground;
    private ViewGroup composer;
    private Button leftButton;
    private Button rightButton;
    private TextAnimator textAnimator;
    private TwoButtonAnimatedPollComposerButton composerButton;
    private Context context;
    /**
     * Set once in initViews; active separately tracks whether the poll is currently shown, for
     * isPollActive.
     */
    private boolean enabled = false;
    private boolean active = false;

    public InteractionPoll(Context context)
    {
        super(context);

        initViews(context);
    }

    public InteractionPoll(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Needs at least two buttons: index 0 feeds the left button and index 1 the right. The left
     * label is emoji then label and the right is label then emoji, e.g. emoji "A" and label "Yes"
     * give "A Yes" and "Yes A".
     */
    public void showPoll(List<InteractionButton> buttons)
    {
        if (enabled)
        {
            active = true;
            textAnimator = new TextAnimator(context, pollView, buttons.get(0).getEmoji(), buttons.get(1).getEmoji());

            StringBuilder leftButtonText = new StringBuilder();

            leftButtonText.append(buttons.get(0).getEmoji());
            leftButtonText.append(" ");
            leftButtonText.append(buttons.get(0).getLabel());

            StringBuilder rightButtonText = new StringBuilder();

            rightButtonText.append(buttons.get(1).getLabel());
            rightButtonText.append(" ");
            rightButtonText.append(buttons.get(1).getEmoji());

            // bindButtons must follow createAnimator, because each listener captures whatever
            // textAnimator is current when it is bound.
            createAnimator(buttons);

            bindButtons(buttons);

            setLeftLabel(leftButtonText);
            setRightLabel(rightButtonText);

            // Making the dim layer clickable lets it consume taps, so views beneath the overlay
            // don't react while the poll is open.
            blurBackground.setVisibility(VISIBLE);
            blurBackground.setAlpha(0.95f);
            blurBackground.setClickable(true);
            composer.setVisibility(VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_from_bottom);
            composer.startAnimation(animation);
        }
    }

    /**
     * Takes the Background model rather than a Drawable and styles only the dim layer, not this
     * view.
     */
    public void setBackground(Background background)
    {
        background.stylizeViewBackground(blurBackground);
    }

    public void hidePoll()
    {
        if (enabled)
        {
            active = false;
            blurBackground.setVisibility(GONE);
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_to_bottom);
            composer.startAnimation(animation);
            composer.setVisibility(GONE);
            if (textAnimator != null)
            {
                textAnimator.cancel();
            }
        }
    }

    public boolean isPollActive()
    {
        return active;
    }

    public void setLeftLabel(CharSequence text)
    {
        leftButton.setText(text);
    }

    public void setRightLabel(CharSequence text)
    {
        rightButton.setText(text);
    }

    public void stopAnimation()
    {
        if (textAnimator != null)
        {
            textAnimator.cancel();
        }
    }

    private void initViews(Context context)
    {
        this.context = context;
        // Inflating with this as root attaches the layout and returns the root, so pollView is
        // this view itself.
        pollView = (FrameLayout)inflate(getContext(), R.layout.interaction_poll, this);
        blurBackground = pollView.findViewById(R.id.blur_background);
        composer = (ViewGroup) pollView.findViewById(R.id.interaction_composer);
        leftButton = (Button) pollView.findViewById(R.id.interaction_composer_left_button);
        rightButton = (Button) pollView.findViewById(R.id.interaction_composer_right_button);
        composerButton = ComponentFacade.getMainForumScreen().getComposer().getTwoButtonAnimatedPollComposerButton();

        if (composerButton != null)
        {
            enabled = true;
            // The configured colour is multiplied into each button's existing background drawable,
            // tinting it while keeping its shape.
            leftButton.getBackground().setColorFilter(composerButton.getButtonBackgroundColor(), PorterDuff.Mode.MULTIPLY);
            rightButton.getBackground().setColorFilter(composerButton.getButtonBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void createAnimator(List<InteractionButton> buttons)
    {
        textAnimator = new TextAnimator(getContext(), pollView, buttons.get(0).getEmoji(), buttons.get(1).getEmoji());
    }

    private void bindButtons(List<InteractionButton> buttons)
    {
        leftButton.setOnClickListener(new PollButtonListener(buttons.get(0), true, pollView, textAnimator));
        rightButton.setOnClickListener(new PollButtonListener(buttons.get(1), false, pollView, textAnimator));
    }

    /**
     * Holds the layout weakly; if it has been collected, taps do nothing.
     */
    private static class PollButtonListener implements OnClickListener
    {
        private InteractionButton button;
        private boolean left;

        private WeakReference<FrameLayout> layoutRef;
        private TextAnimator textAnimator;

        private PollButtonListener(InteractionButton button, boolean left, FrameLayout layout, TextAnimator textAnimator)
        {
            this.button = button;
            this.left = left;
            layoutRef = new WeakReference<>(layout);
            this.textAnimator = textAnimator;
        }

        @Override
        public void onClick(View v)
        {
            FrameLayout layout = layoutRef.get();
            if (layout != null)
            {
                // Each tap adds one more animated text view and sends one more vote request; left
                // picks which button's side the text comes from.
                TextView textView = textAnimator.createTextView(left);
                layout.addView(textView);
                textView.startAnimation(textAnimator.createAnimationSet());
                Requests.voteInteraction(button.getInteractionUrl());
            }
        }
    }
}
