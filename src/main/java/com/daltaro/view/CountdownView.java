/*
 * Renders a label and a seconds countdown inside a FrameLayout inflated from view_countdowntimer.
 * bind copies size, colors, label text and the finish listener from a CountdownConfig. start then
 * builds a CountDownTimer from the config's duration and interval; the timer writes the remaining
 * whole seconds into the countdown text and calls the listener when it ends. The timer reaches the
 * text view and the listener only through weak references.
 */
package com.daltaro.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;

import java.lang.ref.WeakReference;

/**
 * Shows a label and a seconds countdown; bind must run before start, since config is null
 * until then.
 */
public class CountdownView extends FrameLayout {

    /**
     * Supplies the values read by bind and start: duration and interval are in seconds, the two
     * colors are color resource ids resolved through getColor, and width and height go into
     * FrameLayout.LayoutParams.
     */
    public static interface CountdownConfig {

        public String getText();

        public int getDuration();

        public int getInterval();

        public int getWidth();

        public int getHeight();

        public int getTextColor();

        public int getBackgroundColor();

        public OnCountdownFinishListener getFinishListener();
    }

    public static interface OnCountdownFinishListener {

        public void onCountdownFinish();
    }

    private CountdownConfig config;
    private TextView labelView;
    private TextView countdownView;
    private OnCountdownFinishListener finishListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CountdownView(Context context, AttributeSet attributeSet, int styleAttribute) {
        super(context, attributeSet, styleAttribute);
        LayoutInflater.from(context).inflate(R.layout.view_countdowntimer, this, true);
        // Removes any background coming from the style or attributes; bind later sets the
        // configured color.
        this.setBackground(null);
        labelView = (TextView) findViewById(R.id.countdown_label);
        countdownView = (TextView) findViewById(R.id.countdown);
    }

    public void bind(CountdownConfig config) {
        this.config = config;

        // Width and height may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants,
        // since they go straight into LayoutParams.
        setSize(config.getWidth(), config.getHeight());

        int backgroundColor = getContext().getResources().getColor(config.getBackgroundColor());
        int textColor = getContext().getResources().getColor(config.getTextColor());
        setContainerBackgroundColor(backgroundColor);
        setTextColor(textColor);
        setLabel(config.getText(), textColor);

        setCountdownFinishListener(config.getFinishListener());
    }

    /**
     * Each call creates a separate timer; timers started earlier keep running alongside it.
     */
    public void start() {
        TextCountdownTimer textCountdownTimer = new TextCountdownTimer(countdownView,
                config.getDuration(),
                config.getInterval(),
                finishListener);
        textCountdownTimer.start();
    }

    private void setContainerBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    private void setTextColor(int textColor) {
        countdownView.setTextColor(textColor);
    }

    private void setSize(int width, int height) {
        setLayoutParams(new LayoutParams(width, height));
    }

    private void setLabel(CharSequence label, int textColor) {
        labelView.setText(label);
        labelView.setTextColor(textColor);
    }

    private void setCountdownFinishListener(OnCountdownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private static final class TextCountdownTimer extends CountDownTimer {

        /**
         * Weak references keep the pending timer callbacks from holding the view and the listener;
         * once either is collected, that text update or finish call is skipped.
         */
        private WeakReference<TextView> viewRef;
        private WeakReference<OnCountdownFinishListener> listenerRef;
        private StringBuffer buffer = new StringBuffer();

        private TextCountdownTimer(TextView countdown,
                                   int duration,
                                   int interval,
                                   OnCountdownFinishListener listener) {
            // Seconds are multiplied by a long, so the product is computed in long: duration 10
            // and interval 1 give 10000 ms with a tick every 1000 ms.
            super(duration * 1_000L, interval * 1_000L);
            viewRef = new WeakReference<>(countdown);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onTick(long l) {
            // Integer division truncates, so 4999 ms remaining shows as 4s.
            int remaining = (int) (l / 1_000L);
            TextView countdown = viewRef.get();
            // A fresh buffer on each tick keeps earlier values out of the text.
            buffer = new StringBuffer();

            if (countdown != null) {
                countdown.setText(buffer.append(remaining).append('s').toString());
            }
        }

        @Override
        public void onFinish() {
            OnCountdownFinishListener listener = listenerRef.get();
            if (listener != null) {
                listener.onCountdownFinish();
            }
        }
    }
}
