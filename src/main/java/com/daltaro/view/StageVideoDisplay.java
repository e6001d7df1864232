/*
 * Plays stage video through a StageVideoPlayer presenter, acting both as the StageDisplay the
 * stage calls and as the VideoStageView the presenter drives. load hands the media to the
 * presenter, which then calls back into startStageMedia, isPlayable, startPlayback and the other
 * view methods; those build a TextureVideoView over the inflated TextureView and run it. The
 * player field is shared state: it is created at most once, and methods that touch it check it for
 * null before use. clear releases the presenter before the container is emptied.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.StageController;
import com.daltaro.presenters.StageVideoPlayer;
import com.daltaro.mvp.view.VideoStageView;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class StageVideoDisplay implements VideoStageView, StageDisplay
{
    ViewGroup container;
    TextureVideoView player;
    Activity activity;
    private StageVideoPlayer presenter;

    private boolean paused = false;
    private TextureView textureView;

    public StageVideoDisplay(ViewGroup container,
                             Activity activity, boolean engagementBarEnabled, StageController.StageVisibilityCallback visibilityCallback)
    {
        this.container = container;
        this.activity = activity;
        // The presenter receives this view and the visibility callback, so it alone decides when
        // to show or hide the stage.
        this.presenter = new StageVideoPlayer(this, engagementBarEnabled, visibilityCallback);
    }

    @Override
    public void load(StageMedia media)
    {
        // No views are built here; the presenter calls startStageMedia when it is ready to play.
        presenter.playMedia(media);
    }

    @Override
    public void startStageMedia(StageMedia stageMedia, ExoPlayerWrapper.ExoPlayerListener exoPlayerListener,
                                BaseVideoPlayer.PlayerCallback playerCallback)
    {
        RelativeLayout stageVideoLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.stage_video_layout, container,
                false);
        container.addView(stageVideoLayout);
        // Raised above other children of the container so the new video layout draws on top.
        stageVideoLayout.bringToFront();
        textureView = (TextureView) stageVideoLayout.findViewById(R.id.stage_videoview);
        // The player is created only on the first call; later calls inflate a new layout and
        // TextureView but keep the first player and the TextureView it was built with.
        if(player == null)
        {
            player = TextureVideoView.createView(activity, playerCallback, textureView, exoPlayerListener);
        }
        stageVideoLayout.requestLayout();
    }

    @Override
    public boolean isPlayable(String mediaLocation)
    {
        boolean isReady = true;
        try
        {
            // The renderer is keyed by StringUtils.hash of the location; a hashing or I/O failure
            // is caught below and makes the media unplayable.
            ExoPlayerWrapper.RendererBuilder rendererBuilder = BaseVideoPlayer.createPlayerFromUrl(activity, mediaLocation,
                    StringUtils.hash(mediaLocation), false, 1);
            // Assumes startStageMedia already created the player, as prepare runs on it directly.
            player.setRendererBuilder(rendererBuilder);
            player.prepare();
        }
        catch(IOException | NoSuchAlgorithmException e)
        {
            // Only these two exceptions are caught; a failure turns into a false result instead of
            // an error.
            isReady = false;
        }
        return isReady;
    }

    @Override
    public void startPlayback()
    {
        if(player != null)
        {
            player.play();
        }
    }

    @Override
    public void releasePlayer()
    {
        if(player != null)
        {
            player.reset();
        }
    }

    @Override
    public void seekTo(long playbackPosition)
    {
        // Seeking goes through the presenter rather than straight to the player, so the presenter
        // decides how to resume from the given position.
        presenter.resumeFrom(playbackPosition);
    }

    @Override
    public void pausePlayback()
    {
        if(player != null)
        {
            player.pause();
        }
    }

    @Override
    public void setPlayerSize(int videoWidth, int videoHeight)
    {
        // The stage's maximum height from StageFragment is passed as the limit for the resized
        // view.
        TextureVideoView.resizeView(activity, player, videoWidth, videoHeight, StageFragment.stageMaxHeight);
    }

    @Override
    public void clear()
    {
        // The presenter is released before the views go, so playback is stopped while its surface
        // still exists.
        presenter.release();
        container.removeAllViews();
        container.requestLayout();
    }

    @Override
    public void pause()
    {
        // Pause sets this flag and resume clears it again.
        paused = true;
        if(player != null)
        {
            player.onPause();
        }
    }

    @Override
    public void start()
    {
        if(player != null)
        {
            player.onStart();
        }
    }

    @Override
    public void resume()
    {
        if(player != null)
        {
            player.onResume();
        }
        paused = false;
    }

    @Override
    public void reportPosition()
    {
        // With no player yet, position 0 is reported instead.
        long videoPosition = player != null ? player.getCurrentPosition() : 0;
        PlaybackTimer.getInstance().setPosition(videoPosition);
    }

    @Override
    public void showImage(Bitmap bitmap)
    {

    }

    @Override
    public TextureVideoView getPlayer()
    {
        return player;
    }
}
