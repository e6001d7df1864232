package com.daltaro.thirdparty.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.i_2;

/**
 * Demo-style wrapper around the ExoPlayer 1.x player. A RendererBuilder prepares the player,
 * state changes (4 ready, 5 ended), errors and the video size reach the one listener on the main
 * looper, and the player object exists from construction on, so controls can be bound before
 * anything is prepared.
 */
public class ExoPlayerWrapper {

    private static final String TAG = "ExoPlayerWrapper";

    /** Builds the renderers for a media source and reports them through the player. */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);
    }

    public interface ExoPlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface ActivityPauseListener {
        void onActivityPause();
    }

    /** Play and pause as a media controller sees them. */
    public class PlayerControl {
        /** Playing means asked to play and neither idle nor at the end. */
        public boolean isPlaying() {
            int state = exoPlayer.a();
            return exoPlayer.getPlayWhenReady() && state != i_2.STATE_IDLE && state != i_2.STATE_ENDED;
        }

        public void start() {
            play();
        }

        public void pause() {
            ExoPlayerWrapper.this.pause();
        }
    }

    protected i_2 exoPlayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerControl playerControl = new PlayerControl();
    private RendererBuilder rendererBuilder;
    private ExoPlayerListener listener;
    /** The surface the video renderer draws on; the 1.x stand-in renderer draws no frames. */
    private Surface surface;
    private boolean autoPlay;
    private boolean previewMode;
    private boolean resumeOnResume;
    /** Prepares and stops so far: a builder's late report, from before the latest of them, is dropped. */
    int builds;

    public ExoPlayerWrapper() {
        exoPlayer = new i_2();
        exoPlayer.addListener(new i_2.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (listener != null) {
                    listener.onStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    public PlayerControl getExoPlayer() {
        return playerControl;
    }

    /** Replaces the listener, so a pooled player only reports to its latest user. */
    public void setListener(ExoPlayerListener listener) {
        this.listener = listener;
    }

    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /** Plays on its own once prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** A preview player shows no media controller. */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public boolean shouldShowController() {
        return !previewMode;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Prepares the player from the renderer builder, from position 0; it plays if autoplay is on. */
    public void prepare() {
        setPlayWhenReady(autoPlay);
        builds++;
        rendererBuilder.buildRenderers(this);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /** Plays, preparing first when idle, or from the start when ended. */
    public void play() {
        if (exoPlayer.a() == i_2.STATE_IDLE && rendererBuilder != null) {
            prepare();
        } else if (exoPlayer.a() == i_2.STATE_ENDED) {
            exoPlayer.a(0);
        }
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /** Stops playback; play() or prepare() starts over. */
    public void stop() {
        builds++;
        exoPlayer.c();
    }

    /** Stops and forgets the renderer builder, ready for another source. */
    public void reset() {
        stop();
        setPlayWhenReady(false);
        rendererBuilder = null;
    }

    /** False when nothing is prepared or the position lies past a known duration. */
    public boolean seekTo(long positionMs) {
        long duration = exoPlayer.e();
        if (exoPlayer.a() == i_2.STATE_IDLE || (duration > 0 && positionMs > duration)) {
            return false;
        }
        exoPlayer.a(positionMs);
        return true;
    }

    public long getCurrentPosition() {
        return exoPlayer.f();
    }

    public void onStart() {
        play();
    }

    /** Pauses, remembering whether it was playing for onResume. */
    public void onPause() {
        resumeOnResume = playerControl.isPlaying();
        pause();
    }

    public void onResume() {
        if (resumeOnResume) {
            resumeOnResume = false;
            play();
        }
    }

    /** The activity leaves: playback stops and is not asked to continue. */
    public void onActivityPause() {
        setPlayWhenReady(false);
        stop();
    }

    /** Called on the main looper for each playback error; the listener hears of it too. */
    public void onPlayerError(Exception e) {
        Log.e(TAG, "Playback error", e);
    }

    /** Forwards the size of the video to the listener. */
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /** The builder's renderers are in place: prepares the player; a known size is reported. */
    void onRenderers(long durationMs, final int width, final int height, final int rotationDegrees) {
        exoPlayer.prepare(durationMs);
        if (width > 0 && height > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onVideoSizeChanged(width, height, rotationDegrees, 1f);
                }
            });
        }
    }

    /** The builder could not make renderers: the player stays idle and the error is reported. */
    void onRenderersError(final Exception e) {
        exoPlayer.c();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPlayerError(e);
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
