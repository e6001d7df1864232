package com.daltaro.presenters;

import com.daltaro.mvp.view.LifecycleCallbacks;
import com.daltaro.view.YouTubePlayer;

/**
 * Forwards YouTube player events to lifecycle callbacks: cueing calls onStart and ending calls
 * onStop. Buffering, pause, play, unstarted, position and duration events are ignored.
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
        host.onPause();
    }

    public void pauseVideoRequested()
    {
        host.onResume();
    }

    @Override
    public void onBuffering()
    {

    }

    @Override
    public void onStateCued()
    {
        host.onStart();
    }

    @Override
    public void onStateEnded()
    {
        host.onStop();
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
