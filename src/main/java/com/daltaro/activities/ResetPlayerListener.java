package com.daltaro.activities;

/**
 * Restarts the background video when playback ends, preparing the player again once a downloaded copy is available.
 */
class ResetPlayerListener extends LoginAndRegistrationPage.VideoPlayerListener {
    /**
     * Set only by markFirstFrameRendered, which the page's download receiver calls when the cached
     * video file exists.
     */
    private boolean firstFrameSeen = false;

    final LoginAndRegistrationPage page;

    ResetPlayerListener(LoginAndRegistrationPage page) {
        // VideoPlayerListener is an inner class of LoginAndRegistrationPage, so a subclass
        // declared outside it must bind an enclosing instance through this qualified super call
        // before it can be constructed.
        page.super();
        this.page = page;
    }

    @Override
    public void markFirstFrameRendered() {
        firstFrameSeen = true;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // 5: playback ended
        if (playbackState == 5) {
            // Until the download receiver reports a cached copy, the video loops by seeking back
            // to the start. Once a copy is reported, the flag is cleared and the player is
            // prepared again, so later ends go back to seeking.
            if (!firstFrameSeen) {
                page.videoPlayer.seekTo(0L);
            } else {
                firstFrameSeen = false;
                page.playerCallbacks.preparePlayer();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Ignore all errors.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Keeps the texture transform matched to each new video size.
        page.videoPlayer.updateTransform(width, height);
    }
}
