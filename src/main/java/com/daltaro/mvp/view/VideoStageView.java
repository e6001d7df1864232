/*
 * Declares stage video handling: a playability check, a start from StageMedia with
 * ExoPlayerWrapper and BaseVideoPlayer callbacks, pause and start, sizing, release, and direct
 * access to the TextureVideoView.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.festival.StageMedia;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

public interface VideoStageView
{
    boolean isPlayable(String videoUrl);

    /**
     * Takes the same listener pair as PlayerControlsView.startVideo, plus the StageMedia to play.
     */
    void startStageMedia(StageMedia stageMedia, ExoPlayerWrapper.ExoPlayerListener exoPlayerListener, BaseVideoPlayer.PlayerCallback playerCallback);

    void pausePlayback();

    void startPlayback();

    void setPlayerSize(int width, int height);

    void releasePlayer();

    TextureVideoView getPlayer();
}
