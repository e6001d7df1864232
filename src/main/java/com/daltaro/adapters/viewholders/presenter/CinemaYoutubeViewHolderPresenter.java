/*
 * Plays or pauses a YouTubeStageView cinema cell in response to lifecycle calls, focus changes,
 * user pauses and taps. verifyVideoUrlAndStart stores the Video and starts the player from its
 * first remote asset. onGainFocus later re-renders that stored Video if the view's player has
 * become empty. Every method reads its play state back from the view rather than keeping a flag of
 * its own.
 */
package com.daltaro.adapters.viewholders.presenter;

import com.daltaro.StringUtils;
import com.daltaro.mvp.view.YouTubeStageView;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.net.TrackingRequest;

import java.util.List;

public class CinemaYoutubeViewHolderPresenter {
    private YouTubeStageView cinemaYoutubeView;
    private Video video;

    public CinemaYoutubeViewHolderPresenter(YouTubeStageView cinemaYoutubeView) {
        this.cinemaYoutubeView = cinemaYoutubeView;
    }

    public void onPauseCalled() {
        if (cinemaYoutubeView.hasFocus() && cinemaYoutubeView.getYouTubePlayer() != null) {
            cinemaYoutubeView.pauseVideo();
        }
    }

    public void onResumeCalled() {
        if (cinemaYoutubeView.hasFocus()) {
            cinemaYoutubeView.playVideo();
        }
    }


    public void onGainFocus(boolean pausedVideo) {
        if (cinemaYoutubeView.hasStartedPlaying() && !pausedVideo) {
            if (!cinemaYoutubeView.isVideoPlayerEmpty()) {
                cinemaYoutubeView.playVideo();
            } else {
                // This uses the Video stored by verifyVideoUrlAndStart, so it is null if that
                // method has not run yet.
                cinemaYoutubeView.renderYoutube(video);
            }
        }
    }

    public void onLostFocus() {
        if (cinemaYoutubeView.hasStartedPlaying() && !cinemaYoutubeView.isVideoPlayerEmpty()) {
            cinemaYoutubeView.pauseVideo();
        }
    }

    /**
     * Either a lack of focus or a user pause stops playback as soon as it begins. When both hold,
     * pauseVideo is called twice.
     */
    public void onStatePlaying(boolean pausedVideo) {
        if (!cinemaYoutubeView.hasFocus()) {
            cinemaYoutubeView.pauseVideo();
        }
        if(pausedVideo) {
            cinemaYoutubeView.pauseVideo();
        }
    }

    public void toggleContentPlayingState() {
        if (cinemaYoutubeView.hasStartedPlaying()) {
            // The view flips its own playing state first and is then read back, so the play or
            // pause call follows the new value.
            cinemaYoutubeView.togglePlaying();
            if (cinemaYoutubeView.isPlaying()) {
                cinemaYoutubeView.playVideo();
            } else {
                cinemaYoutubeView.pauseVideo();
            }
        }
    }

    public void verifyVideoUrlAndStart(Video video) {
        this.video = video;
        List<RemoteAsset> assets = video.getRemoteAssets();
        if (!StringUtils.isEmpty(assets)) {
            RemoteAsset videoAsset = assets.get(0);
            cinemaYoutubeView.startVideoPlayer(videoAsset);
        } else {
            String errorDescription = "CinemaYoutubeViewHolder:renderYoutube: List<RemoteAsset> assets is empty for video" + video.toString();
            CinemaViewHolderPresenter.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_VIDEO_YOUTUBE, errorDescription);
        }
    }

}
