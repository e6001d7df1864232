/*
 * Declares YouTube stage playback: a start from a RemoteAsset or rendering of a Video, play, pause
 * and toggle, four boolean state checks, and access to the YouTubePlayer.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.view.YouTubePlayer;

public interface YouTubeStageView
{
    void startVideoPlayer(RemoteAsset remoteAsset);

    void pauseVideo();

    void playVideo();

    void renderYoutube(Video youtubeVideo);

    boolean hasStartedPlaying();

    boolean isPlaying();

    void togglePlaying();

    boolean hasFocus();

    boolean isVideoPlayerEmpty();

    YouTubePlayer getYouTubePlayer();
}
