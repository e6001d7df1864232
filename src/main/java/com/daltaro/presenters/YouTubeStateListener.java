package com.daltaro.presenters;

import com.daltaro.mvp.view.LifecycleCallbacks;
import com.daltaro.view.YouTubePlayer;

/**
 * Forwards YouTube player events to lifecycle callbacks: cueing calls playVideo and ending calls
 * restartVideo. Buffering, pause, play, unstarted, position and duration events are ignored.
 */
public class YouTubeStateListener implements YouTubePlayer.PlaybackListener
{
    LifecycleCallbacks host;

    public YouTubeStateListener( LifecycleCallbacks host )
    {
        this.host = host;
    }

    public void playVideoRequested()
    {
        host.resumeVideo();
    }

    public void pauseVideoRequested()
    {
        host.pauseVideo();
    }

    @Override
    public void onBuffering()
    {

    }

    @Override
    public void onStateCued()
    {
        host.playVideo();
    }

    @Override
    public void onStateEnded()
    {
        host.restartVideo();
    }

    @Override
    public void onStatePaused()
    {

    }

    @Override
    public void onStatePlaying()
    {

    }

    @Override
    public void onStateUnStarted()
    {

    }

    @Override
    public void onCurrentPosition(int currentTimeMillis)
    {

    }

    @Override
    public void onVideoDuration(int durationMillis)
    {

    }
}
