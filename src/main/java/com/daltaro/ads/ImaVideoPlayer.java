/*
 * VideoView that implements VideoPlayback and tracks a stopped, paused or playing state so that
 * plain start, pause and stop calls become onPlay, onResume, onPause, onEnded and onError events
 * for listeners. init installs completion and error listeners on the superclass, and the public
 * setters throw so those listeners cannot be replaced. Completion and errors set the state back to
 * stopped and reset the MediaPlayer, so the next start reports onPlay again.
 */
package com.daltaro.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImaVideoPlayer extends VideoView implements VideoPlayback {

    private final List<PlaybackListener> listeners = new ArrayList<PlaybackListener>(1);
    /**
     * Always one of the three constants below; init sets it to STOPPED_STATE before any playback.
     */
    private int playbackState;

    private static final int STOPPED_STATE = 1;
    private static final int PAUSED_STATE = 2;
    private static final int PLAYING_STATE = 3;

    public ImaVideoPlayer(final Context context) {
        super(context);
        init();
    }

    public ImaVideoPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImaVideoPlayer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        playbackState = STOPPED_STATE;
        MediaController mediaController = new MediaController(getContext());
        mediaController.setAnchorView(this);
        mediaController.setVisibility(GONE);
        // Goes through super because this class's own setters throw.
        super.setOnCompletionListener(new CompletionListener(this));
        super.setOnErrorListener(new ErrorListener(this));
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        // Blocked so the internal listener that fires onEnded and resets the state cannot be
        // swapped out.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void play() {
        // Delegates to start so the state handling covers both the VideoPlayback entry point and
        // direct VideoView calls.
        start();
    }

    @Override
    public void start() {
        super.start();
        // The event depends on the state before this call: stopped gives onPlay, paused gives
        // onResume, and playing gives nothing, so a second start does not repeat onPlay.
        switch (playbackState) {
            case STOPPED_STATE:
                for (PlaybackListener listener : listeners) {
                    listener.onPlay();
                }
                break;
            case PAUSED_STATE:
                for (PlaybackListener listener : listeners) {
                    listener.onResume();
                }
                break;
            default:
                break;
        }
        playbackState = PLAYING_STATE;
    }

    @Override
    public void pause() {
        super.pause();
        // onPause fires on every call, even when the player is already paused or stopped.
        playbackState = PAUSED_STATE;
        for (PlaybackListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // No listener event here; the next start reports onPlay.
        playbackState = STOPPED_STATE;
    }

    @Override
    public void addListener(final PlaybackListener playbackListener) {
        listeners.add(playbackListener);
    }

    private static class CompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * A weak reference keeps the MediaPlayer's listener from holding the view alive; if the
         * view is gone the event is ignored.
         */
        private WeakReference<ImaVideoPlayer> playerRef;

        private CompletionListener(final ImaVideoPlayer player) {
            playerRef = new WeakReference<ImaVideoPlayer>(player);
        }

        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            ImaVideoPlayer player = playerRef.get();
            if (player != null) {
                // The state is reset before listeners run, so a listener that calls play at once
                // gets onPlay.
                player.playbackState = STOPPED_STATE;
                for (PlaybackListener listener : player.listeners) {
                    listener.onEnded();
                }
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }

    private static class ErrorListener implements MediaPlayer.OnErrorListener {

        private WeakReference<ImaVideoPlayer> playerRef;

        private ErrorListener(final ImaVideoPlayer player) {
            playerRef = new WeakReference<ImaVideoPlayer>(player);

        }

        @Override
        public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
            ImaVideoPlayer player = playerRef.get();
            if (player != null) {
                player.playbackState = STOPPED_STATE;
                for (PlaybackListener listener : player.listeners) {
                    listener.onError();
                }
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            // Returning true marks the error as handled, so VideoView does not also call its
            // completion listener and onEnded is not fired after onError.
            return true;
        }
    }
}
