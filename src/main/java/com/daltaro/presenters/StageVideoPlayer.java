/*
 * Plays stage media on a VideoStageView and tells StageController's StageVisibilityCallback when
 * the stage should show or hide. playMedia records the URL and starts the view with two listeners
 * that hold this object weakly. PlayerEventListener reacts to playback state changes, errors and
 * size changes, and PlayerCallbacks checks that the URL is playable and releases the player. A
 * non-zero resume position, read from PlaybackTimer at construction, is applied at the next state
 * 4 and then cleared.
 */
package com.daltaro.presenters;

import com.daltaro.presenters.StageController.StageVisibilityCallback;
import com.daltaro.mvp.view.VideoStageView;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper.ExoPlayerListener;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.video.BaseVideoPlayer.PlayerCallback;

import java.lang.ref.WeakReference;

public class StageVideoPlayer
{
    private final boolean looping;
    private final StageVisibilityCallback stageCallback;

    private VideoStageView player;
    private String currentUrl;
    ExoPlayerListener playerListener = new PlayerEventListener(this);
    PlayerCallbacks playerCallbacks = new PlayerCallbacks(this);
    private boolean started = false;
    /**
     * Read from PlaybackTimer, which StageController.playStageMedia sets before building a view.
     * Zero means no seek.
     */
    private long resumePosition;


    public StageVideoPlayer(VideoStageView stageView, boolean looping, StageVisibilityCallback stageCallback)
    {
        this.stageCallback = stageCallback;
        this.looping = looping;
        player = stageView;
        resumePosition = PlaybackTimer.getInstance().getPosition();
    }


    /**
     * currentUrl must be set before the view starts, because preparePlayer checks it for
     * playability.
     */
    public void playMedia(StageMedia stageMedia)
    {
        currentUrl = stageMedia.getUrl();
        player.startStageMedia( stageMedia, playerListener, playerCallbacks);
    }

    /**
     * With no player, the stage is hidden. A looping player always restarts at 0, whatever time is
     * given. Otherwise, a failed seek pauses playback and hides the stage.
     */
    public void resumeFrom(long time)
    {
        if (player.getPlayer() == null)
        {
            stageCallback.onHide();
        }
        else if (looping)
        {
            player.getPlayer().seekTo( 0 );
        }
        else if (!player.getPlayer().seekTo(time))
        {
            player.pausePlayback();
            stageCallback.onHide();
        }
    }


    /**
     * Releases through PlayerCallbacks, the same path that preparePlayer uses for an unplayable
     * URL.
     */
    public void release()
    {
        if ( playerCallbacks != null)
        {
            playerCallbacks.releasePlayer();
        }

    }

    /**
     * Returns the referent, or null once the owner has been collected.
     */
    private static StageVideoPlayer getOwner( WeakReference<StageVideoPlayer> ownerReference )
    {
        StageVideoPlayer stageVideoPlayer = ownerReference.get();
        if ( stageVideoPlayer == null )
        {
            return null;
        }
        return stageVideoPlayer;
    }

    static class PlayerEventListener implements ExoPlayerListener
    {
        private WeakReference<StageVideoPlayer> owner;

        public PlayerEventListener(StageVideoPlayer player)
        {
            owner = new WeakReference<>( player );
        }

        @Override
        public void onStateChanged( boolean playWhenReady, int playbackState )
        {
            StageVideoPlayer stage = getOwner( owner );
            if ( stage == null || stage.player.getPlayer() == null )
            {
                return;
            }
            // State 5 restarts a looping player or hides the stage. State 4 first applies any
            // pending resume position and then calls onShow only the first time, so later state-4
            // changes send no further show events.
            switch ( playbackState )
            {
                case 5:
                    if ( stage.looping )
                    {
                        stage.resumeFrom( 0 );
                    }
                    else
                    {
                        stage.stageCallback.onHide();
                    }
                    break;
                case 4:
                    if ( stage.resumePosition != 0 )
                    {
                        stage.resumeFrom( stage.resumePosition );
                        stage.resumePosition = 0;
                    }

                    if ( !stage.started )
                    {
                        stage.stageCallback.onShow();
                    }
                    stage.started = true;
                    break;
            }
        }

        @Override
        public void onError( Exception e )
        {
            StageVideoPlayer stage = getOwner( owner );
            if ( stage == null )
            {
                return;
            }
            stage.player.startPlayback();
        }

        @Override
        public void onVideoSizeChanged( int width, int height, int unappliedRotationDegrees, float pixelAspectRatio )
        {
            StageVideoPlayer stage = getOwner( owner );
            if ( stage == null )
            {
                return;
            }
            stage.player.setPlayerSize( width, height );
        }
    }

    static class PlayerCallbacks implements PlayerCallback
    {

        private WeakReference<StageVideoPlayer> owner;

        public PlayerCallbacks( StageVideoPlayer stageVideoPlayer )
        {
            owner = new WeakReference<>( stageVideoPlayer );
        }

        /**
         * An unplayable URL releases the player and returns false. A collected owner also returns
         * false.
         */
        @Override
        public boolean preparePlayer()
        {
            StageVideoPlayer stageVideoPlayer = getOwner( owner );
            if ( stageVideoPlayer == null )
            {
                return false;
            }
            boolean isPlayable = stageVideoPlayer.player.isPlayable( stageVideoPlayer.currentUrl);
            if ( !isPlayable )
            {
                stageVideoPlayer.player.releasePlayer();
            }
            return isPlayable;
        }

        @Override
        public void releasePlayer()
        {
            StageVideoPlayer stageVideoPlayer = getOwner( owner );
            if ( stageVideoPlayer == null )
            {
                return;
            }
            stageVideoPlayer.player.releasePlayer();
        }

        /**
         * A video error releases the player, the same as releasePlayer.
         */
        @Override
        public void handleVideoError()
        {
            StageVideoPlayer stageVideoPlayer = getOwner( owner );
            if ( stageVideoPlayer == null )
            {
                return;
            }
            stageVideoPlayer.player.releasePlayer();
        }
    }
}
