/*
 * Connects player and control events to a PlaybackView: control taps become play, pause, show
 * controls or back requests, and player callbacks forward state, video size, prepare and release
 * to the view. Player errors only print a stack trace, and handleVideoError does nothing.
 */
package com.daltaro.presenters;

import com.creator.wassabiproductions.R;
import com.daltaro.mvp.view.PlaybackView;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

public class VideoPlayerListener
        implements ExoPlayerWrapper.ExoPlayerListener, BaseVideoPlayer.PlayerCallback
{
    private PlaybackView playerHost;

    public VideoPlayerListener( PlaybackView view )
    {
        playerHost = view;
    }

    public void handleControlAction( int id )
    {
        //Button Id or container
        switch( id )
        {
            case R.id.play_button:
                playVideo();
                break;

            case R.id.pause_button:
                pauseVideo();
                break;

            case R.id.video_container:
                playerHost.showControls();
                break;

            // Any id other than the play, pause and container ids (the toolbar's back) goes back.
            default:
                playerHost.onBackRequested();
        }
    }

    public void playVideo()
    {
        playerHost.onPlayRequested();
    }

    public void pauseVideo()
    {
        playerHost.onPauseRequested();
    }

    /**
     * Player's state changed callback
     */
    @Override
    public void onStateChanged( boolean playWhenReady, int playbackState )
    {
        // playWhenReady is dropped; only the playback state reaches the view.
        playerHost.onPlayerState( playbackState );
    }

    @Override
    public void onError( Exception e )
    {
        e.printStackTrace();
    }

    @Override
    public void onVideoSizeChanged( int videoWidth, int videoHeight, int unAppliedRotationDegrees, float pixelWidthHeightRatio )
    {
        // Rotation and pixel ratio are dropped; only width and height reach the view.
        playerHost.onVideoSizeChanged( videoWidth, videoHeight );
    }

    @Override
    public boolean preparePlayer()
    {
        // Returns whatever startPlayback reports, so the view decides whether preparing succeeded.
        return playerHost.startPlayback();
    }

    @Override
    public void handleVideoError()
    {
    }

    @Override
    public void releasePlayer()
    {
        playerHost.stopPlayback();
    }
}
