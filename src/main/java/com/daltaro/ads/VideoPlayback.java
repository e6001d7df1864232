package com.daltaro.ads;

/**
 * The subset of the VideoView API used to control ad video playback.
 */
public interface VideoPlayback {

    /**
     * Sets the path of the video to play.
     *
     * @param path The path of the video to play.
     */
    void setVideoPath(String path);

    /**
     * Plays the video.
     */
    void play();

    /**
     * Pauses the video.
     */
    void pause();

    /**
     * Returns the current playback position in milliseconds.
     *
     * @return The current playback position in milliseconds.
     */
    int getCurrentPosition();

    /**
     * Returns the duration of the video in milliseconds.
     *
     * @return The duration of the video in milliseconds.
     */
    int getDuration();

    /**
     * Stops the video.
     */
    void stopPlayback();

    /**
     * Adds a listener to be notified of playback events.
     *
     * @param playbackListener A class implementing the PlaybackListener interface to handle playback events as playback progresses.
     */
    void addListener(PlaybackListener playbackListener);

    /**
     * Each event matches a VideoAdPlayerCallback method so ImaVideoAdPlayer can forward it one to
     * one. After onEnded or onError the implementation is back in the stopped state.
     */
    interface PlaybackListener {
        void onPlay();
        void onPause();
        void onResume();
        void onError();
        void onEnded();
    }
}
