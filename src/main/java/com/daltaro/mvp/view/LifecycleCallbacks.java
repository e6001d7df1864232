/*
 * Declares four playback calls, play, restart, resume and pause, with no arguments or results.
 */
package com.daltaro.mvp.view;

public interface LifecycleCallbacks
{
    void playVideo();

    void restartVideo();

    void resumeVideo();

    void pauseVideo();
}
