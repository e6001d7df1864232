/*
 * Declares a player driven by a video id and type: tryPreparePlayer returns a boolean, and there
 * are calls to play, pause, toggle and restart, progress sync by a long position, started and
 * empty checks, and release of resources.
 */
package com.daltaro.mvp.view;

public interface VideoPlayer
{
    void onVideoSizeChanged(int width, int height);

    boolean tryPreparePlayer(String videoId, String type);

    void pauseVideo();

    void setProgressBarGone();

    void setStartedPlaying();

    void syncVideoProgress(long videoPosition);

    void playVideo();

    boolean hasStartedPlaying();

    void playOrPauseVideo();

    void restartVideo();

    boolean isVideoPlayerEmpty();

    void releaseVideoResources();
}
