/*
 * Playback control overlay with a play/pause button, a seek bar and two time labels, inflated once
 * by attach and docked at the bottom of a container by show. show starts two loops on a Handler:
 * MESSAGE_SHOW refreshes progress every 50 ms while the controls are showing, and MESSAGE_FADE_OUT
 * hides them after 4 s and then reschedules itself every 4 s. Both loops read from the player and
 * do nothing until setMediaPlayerPrepared(true). attach must run before show, because show and
 * hide rely on the container and the inflated views.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.google.android.exoplayer.i_2;
import com.sileria.android.Tools;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class MediaControllerView extends FrameLayout {

    public interface VisibilityListener {

        void onVisibilityChanged(boolean showing);
    }

    private View.OnClickListener playClickListener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Used only by the handler: the results of f() and e() are passed to updateProgress as
     * position and duration, and a() decides whether the loops reschedule.
     */
    private i_2 player;

    private Context context;
    private View controllerView;
    private FrameLayout parentContainer;
    private ImageButton playPauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private LinearLayout controllerLayout;
    private SeekBar progressBar;
    /**
     * True from show until hide; the MESSAGE_SHOW loop stops rescheduling once it is false.
     */
    private boolean showing = false;
    /**
     * While the user drags the seek bar, both loops stop and buffer updates are ignored, so
     * nothing overwrites the bar.
     */
    private boolean userSeeking = false;
    /**
     * Created in the constructor, so the view must be constructed on a thread that has a Looper.
     */
    private MediaControllerHandler handler;
    private MediaControllerView.VisibilityListener visibilityListener;
    /**
     * Gates every handler message; while it is false, each message returns without touching the
     * player.
     */
    private boolean mediaPlayerPrepared;

    public MediaControllerView(Context context,
                               View.OnClickListener playClickListener,
                               SeekBar.OnSeekBarChangeListener seekListener,
                               i_2 player) {
        super(context);
        this.context = context;
        this.playClickListener = playClickListener;
        this.seekListener = seekListener;
        this.player = player;
        handler = new MediaControllerHandler(this);
    }

    public void setMediaPlayerPrepared(boolean mediaPlayerPrepared) {
        this.mediaPlayerPrepared = mediaPlayerPrepared;
    }

    /**
     * parentContainer is stored even when null, which makes show and hide return at once.
     * Inflation happens only on the first call, and later calls reattach the same controllerView,
     * so the playing flag sets the icon only on that first call.
     */
    public void attach(FrameLayout parentContainer, boolean playing) {
        this.parentContainer = parentContainer;

        if (parentContainer == null) return;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This also detaches controllerView, so the check below re-adds it on every call.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (controllerView == null) {
            controllerView = inflater.inflate(R.layout.media_controller,
                    this,
                    false);
            playPauseButton = (ImageButton) controllerView.findViewById(R.id.play_or_pause);
            controllerLayout = (LinearLayout) controllerView.findViewById(R.id.linear_layout_media_controller);
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
                if (playClickListener != null) {
                    playPauseButton.setOnClickListener(playClickListener);
                }
                if (playing) {
                    showPauseIcon();
                } else {
                    showPlayIcon();
                }
            }

            Typeface tf = UIFactory.getTypeface(UIFactory.mediaTimeFont);
            currentTimeView = (TextView) controllerView.findViewById(R.id.current_time);
            currentTimeView.setTypeface(tf);
            Tools.setTextSize(currentTimeView, UIFactory.mediaTimeFont.getFontSize());

            progressBar = (SeekBar) controllerView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                // The bar works in per-mille, with 1000 steps over the whole duration, matching
                // setSeekBarBuffer and computeProgress.
                progressBar.setMax(1000);
                if (seekListener != null) {
                    progressBar.setOnSeekBarChangeListener(seekListener);
                }
            }
            totalTimeView = (TextView) controllerView.findViewById(R.id.total_time);
            totalTimeView.setTypeface(tf);
            Tools.setTextSize(totalTimeView, UIFactory.mediaTimeFont.getFontSize());
        }
        if (controllerView.getParent() == null) {
            addView(controllerView, layoutParams);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // Without a playClickListener the button ends up disabled and GONE, whatever enabled is.
        if (playPauseButton != null && playClickListener == null) {
            playPauseButton.setEnabled(false);
            playPauseButton.setVisibility(View.GONE);
        }
        super.setEnabled(enabled);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Docks this view full width at the bottom of the container; without a container nothing runs.
     * When already showing, only the status refresh and timers below run. setStatusVisibility
     * needs the views inflated by attach.
     */
    public void show() {
        if (parentContainer == null) {
            return;
        }
        if (!showing) {
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            FrameLayout.LayoutParams viewParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);

            // Remove the controller from the current parent, if necessary
            ViewParent viewParent = this.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(this);
            }

            controllerLayout.invalidate();
            parentContainer.addView(this, viewParams);
            showing = true;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }

        setStatusVisibility(true);
        handler.sendEmptyMessage(MediaControllerHandler.MESSAGE_SHOW);
        // MESSAGE_SHOW starts the 50 ms progress loop, and then the fade-out is restarted. The new
        // message is obtained before removeMessages but queued only after it, so only older
        // pending fade-outs are dropped, and the 4 s count starts again on every show call.
        Message msg = handler.obtainMessage(MediaControllerHandler.MESSAGE_FADE_OUT);
        handler.removeMessages(MediaControllerHandler.MESSAGE_FADE_OUT);
        handler.sendMessageDelayed(msg, 4000);
    }

    public void hide() {
        if (parentContainer == null || !showing) {
            return;
        }
        // Hiding leaves the view attached, with invisible controls and a transparent background,
        // and does not cancel pending fade-outs.
        setStatusVisibility(false);
        showing = false;
        handler.removeMessages(MediaControllerHandler.MESSAGE_SHOW);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    private void setStatusVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the controls' space, so the docked view keeps its
        // height while hidden.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        int backgroundColor = visible ? getResources().getColor(R.color.media_controller_background) : Color.TRANSPARENT;
        playPauseButton.setVisibility(visibility);
        currentTimeView.setVisibility(visibility);
        totalTimeView.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        controllerLayout.setBackgroundColor(backgroundColor);
    }

    public void setSeekBarBuffer(int buffer) {
        if (progressBar != null && !userSeeking) {
            // Converts a 0 to 100 percentage to the 0 to 1000 bar scale with integer math: 45
            // gives 45 * 1000 / 100 = 450.
            progressBar.setSecondaryProgress(buffer * 1000 / 100);
        }
    }

    public void setCurrentTime(int currentTime) {
        if (currentTimeView != null) {
            String timeString = StringUtils.formatTime(currentTime);
            currentTimeView.setText(timeString);
        }
    }

    public void updateProgress(int currentPosition, int totalDuration) {
        // A position of 0 or less, or a duration of -1, leaves all three views unchanged. A
        // duration of 0 skips only the bar, which avoids dividing by zero, and still writes both
        // labels.
        if (currentPosition <= 0 || totalDuration == -1) {
            return;
        }
        setCurrentTime(currentPosition);
        if (progressBar != null && totalDuration != 0) {
            int progress = computeProgress(currentPosition, totalDuration);
            progressBar.setProgress(progress);
        }
        if (totalTimeView != null) {
            String duration = StringUtils.formatTime(totalDuration);
            totalTimeView.setText(duration);
        }
    }

    public void setUserIsSeeking(boolean seeking) {
        userSeeking = seeking;
        // Ending a seek restarts only the progress loop; the fade-out timer resumes on the next
        // show call.
        if (seeking) {
            handler.removeMessages(MediaControllerHandler.MESSAGE_SHOW);
            handler.removeMessages(MediaControllerHandler.MESSAGE_FADE_OUT);
        } else {
            handler.sendEmptyMessage(MediaControllerHandler.MESSAGE_SHOW);
        }
    }

    public void showPlayIcon() {
        if (playPauseButton != null) {
           playPauseButton.setImageResource(R.drawable.player_play_icon);
        }
    }

    public void showPauseIcon() {
        if (playPauseButton != null) {
           playPauseButton.setImageResource(R.drawable.player_pause_icon);
        }
    }

    public void setVideoControlsDisplayListener(MediaControllerView.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    private int computeProgress(int currentPosition, int totalDuration) {
        // The two factors of 1000 cancel, leaving position / duration * max in float: 30000 of
        // 120000 gives 0.25 * 1000 = 250.
        return (int) (currentPosition * 1000.0f / totalDuration / 1000.0f * progressBar.getMax());
    }

    private static class MediaControllerHandler extends Handler {

        private static final int MESSAGE_FADE_OUT = 1;
        private static final int MESSAGE_SHOW = 2;

        /**
         * A weak reference, so queued messages do not keep a removed controller alive; once it is
         * collected, messages are dropped.
         */
        private final WeakReference<MediaControllerView> controllerRef;

        public MediaControllerHandler(MediaControllerView mediaControllerView) {
            controllerRef = new WeakReference<>(mediaControllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView controller = controllerRef.get();
            if (controller == null || !controller.mediaPlayerPrepared) return;

            // An IllegalStateException from any player call ends this message quietly, and since
            // nothing is rescheduled in that case, that loop stops.
            try {
                // Every message refreshes progress first, from f() and e() cast to int.
                int currentTime = (int) controller.player.f();
                int totalTime = (int) controller.player.e();
                controller.updateProgress(currentTime, totalTime);

                switch (msg.what) {
                    case MESSAGE_FADE_OUT:
                        controller.hide();
                        // Fade-out hides the controls and, unless the user is seeking or a()
                        // returns 5, schedules itself again in 4 s; later runs find hide returning
                        // early because the controls are already hidden.
                        if(!controller.userSeeking && controller.player.a() != 5) {
                            sendMessageDelayed(obtainMessage(MESSAGE_FADE_OUT), 4000);
                        }
                        break;
                    case MESSAGE_SHOW:
                        // Repeats every 50 ms only while the controls are showing, the user is not
                        // seeking and a() is not 5.
                        if(!controller.userSeeking && controller.showing && controller.player.a() != 5) {
                            sendMessageDelayed(obtainMessage(MESSAGE_SHOW), 50);
                        }
                        break;
                }
            } catch (IllegalStateException ignore) {
            }
        }
    }
}
