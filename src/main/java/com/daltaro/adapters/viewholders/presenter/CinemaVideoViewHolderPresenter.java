/*
 * Drives a cinema video cell's player by forwarding focus and tap events to a VideoPlayer view,
 * and turns player events back into view updates. Focus gain, focus loss and taps act only once
 * the view reports that playback has started and that its player is not empty. Two nested
 * callbacks hold this presenter through weak references and route calls to its package-private
 * methods, which delegate to the same view. One callback prepares and releases the player. The
 * other reports state and size changes.
 */
package com.daltaro.adapters.viewholders.presenter;

import com.daltaro.mvp.view.VideoPlayer;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;

public class CinemaVideoViewHolderPresenter {

    VideoPlayer cinemaVideoView;

    public CinemaVideoViewHolderPresenter(VideoPlayer cinemaVideoView) {
        this.cinemaVideoView = cinemaVideoView;
    }

    public void onGainFocus() {
        if (cinemaVideoView.hasStartedPlaying() && !cinemaVideoView.isVideoPlayerEmpty()) {
            cinemaVideoView.playVideo();
        }
    }

    public void onLostFocus() {
        if (cinemaVideoView.hasStartedPlaying() && !cinemaVideoView.isVideoPlayerEmpty()) {
            cinemaVideoView.pauseVideo();
        }
    }

    public void toggleContentPlayingState() {
        if (cinemaVideoView.hasStartedPlaying() && !cinemaVideoView.isVideoPlayerEmpty()) {
            cinemaVideoView.playOrPauseVideo();
        }
    }

    /**
     * Each call builds a new listener that holds this presenter only weakly, so the listener alone
     * does not keep the presenter reachable. Once the presenter is collected, the listener drops
     * its events.
     */
    public ExoPlayerWrapper.ExoPlayerListener getExoPlayerListener() {
        return new ExoPlayerListener(this);
    }

    public BaseVideoPlayer.PlayerCallback getPrepCallBack(String sourceUrl, String contentId) {
        return new PrepCallBack(this, sourceUrl, contentId);
    }

    /**
     * Only two state codes act; every other code falls to the default and is ignored. On ready,
     * the saved position from the shared PlaybackTimer is applied only when it is above zero, so a
     * clip with no saved position plays from where the player already is.
     */
    void onStateChanged(int playbackState) {
        switch (playbackState) {
            case 4: // playback ready
                cinemaVideoView.setProgressBarGone();
                cinemaVideoView.setStartedPlaying();
                long progress = PlaybackTimer.getInstance().getPosition();
                if (progress > 0) {
                    cinemaVideoView.syncVideoProgress(progress);
                }
                break;
            case 5: // playback ended
                // On end the view restarts the clip instead of leaving it stopped.
                cinemaVideoView.restartVideo();
                break;
            default:
                break;
        }
    }

    void onVideoSizeChanged(int width, int height) {
        cinemaVideoView.onVideoSizeChanged(width, height);
    }

    boolean tryPreparePlayer(String sourceUrl, String contentId) {
        return cinemaVideoView.tryPreparePlayer(sourceUrl, contentId);
    }

    void releaseVideoResources() {
        cinemaVideoView.releaseVideoResources();
    }

    static class PrepCallBack implements BaseVideoPlayer.PlayerCallback {

        private WeakReference<CinemaVideoViewHolderPresenter> presenterRef;
        private String videoUrl;
        private String contentId;

        PrepCallBack(CinemaVideoViewHolderPresenter presenter, String videoUrl, String contentId) {
            presenterRef = new WeakReference<>(presenter);
            this.videoUrl = videoUrl;
            this.contentId = contentId;
        }

        @Override
        public boolean preparePlayer() {
            // If the presenter has already been collected, this reports false rather than failing.
            CinemaVideoViewHolderPresenter presenter = presenterRef.get();
            return (presenter != null) && presenter.tryPreparePlayer(videoUrl, contentId);
        }

        @Override
        public void handleVideoError() {
            // no - op
        }

        @Override
        public void releasePlayer() {
            CinemaVideoViewHolderPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.releaseVideoResources();
            }
        }
    }

    static class ExoPlayerListener implements ExoPlayerWrapper.ExoPlayerListener {

        private WeakReference<CinemaVideoViewHolderPresenter> presenterRef;

        ExoPlayerListener(CinemaVideoViewHolderPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            CinemaVideoViewHolderPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onStateChanged(playbackState);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are only printed; the view, its progress bar and the started flag are left as
            // they were.
            e.printStackTrace();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            CinemaVideoViewHolderPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onVideoSizeChanged(width, height);
            }
        }
    }
}
