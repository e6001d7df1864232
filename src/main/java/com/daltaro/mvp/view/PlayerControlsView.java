/*
 * Declares player control: a playability check for a URL, starting with an ExoPlayerWrapper
 * listener and a BaseVideoPlayer callback, sizing, seeking to a long position, pausing and
 * release.
 */
package com.daltaro.mvp.view;

import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

public interface PlayerControlsView
{
    boolean isPlayable(String videoUrl);

    void startVideo(ExoPlayerWrapper.ExoPlayerListener exoPlayerListener, BaseVideoPlayer.PlayerCallback playerCallback);

    void showLoadingSpinner();

    void setPlayerSize(int width, int height);

    /**
     * Takes the position as a long; the signature fixes no unit.
     */
    void seekTo(long playbackPosition);

    void pauseVideo();

    void releasePlayer();
}
