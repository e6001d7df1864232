package com.daltaro.mvp.view;

/**
 * Host of a full-screen video, driven by VideoPlayerListener.
 */
public interface PlaybackView
{
    void onPlayRequested();

    void onPauseRequested();

    /**
     * A tap on the video shows the playback controls.
     */
    void showControls();

    void onBackRequested();

    void onPlayerState(int playerState);

    void onVideoSizeChanged(int width, int height);

    /**
     * Prepares the player; false when it could not be prepared.
     */
    boolean startPlayback();

    void stopPlayback();
}
