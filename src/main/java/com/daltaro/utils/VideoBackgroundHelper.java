package com.daltaro.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daltaro.StringUtils;
import com.daltaro.model.Background;
import com.daltaro.mvp.view.PlayerControlsView;
import com.daltaro.presenters.VideoBackgroundPresenter;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Plays a video background, muted and looping, behind the other children of a screen's root
 * layout. VideoBackgroundPresenter drives it through PlayerControlsView.
 */
public class VideoBackgroundHelper implements PlayerControlsView
{
    private final Context context;
    private final Background background;
    private final boolean allowVideo;
    private final VideoBackgroundPresenter presenter;
    private ViewGroup container;
    private TextureView textureView;
    private TextureVideoView player;
    private ProgressBar spinner;
    private boolean paused;

    public VideoBackgroundHelper(Context context, Background background, boolean allowVideo)
    {
        this.context = context;
        this.background = background;
        this.allowVideo = allowVideo;
        this.presenter = new VideoBackgroundPresenter(this);
    }

    /**
     * Puts the video view behind the container's children and starts loading the video. Nothing
     * is played when video is not allowed or the background is no video.
     */
    public void attachToView(ViewGroup container)
    {
        if (!allowVideo || !(background instanceof Background.VideoBackground) || this.container != null)
        {
            return;
        }

        this.container = container;
        textureView = new TextureView(context);
        container.addView(textureView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        player = new TextureVideoView(context);
        player.setScaleType("center_crop");
        presenter.loadVideoBackground((Background.VideoBackground) background);
    }

    public void attachTo(ViewGroup container)
    {
        attachToView(container);
    }

    public void pause()
    {
        paused = true;
        if (player != null)
        {
            player.pause();
        }
    }

    public void resume()
    {
        paused = false;
        if (player != null)
        {
            player.play();
        }
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Stops the video for good and takes its views off the screen.
     */
    public void release()
    {
        presenter.releasePlayer();
        if (player != null)
        {
            player.onActivityPause();
            player.release();
            player = null;
        }
        if (container != null)
        {
            container.removeView(textureView);
            container.removeView(spinner);
            container = null;
        }
    }

    // PlayerControlsView ---------------------------------------------------------------------

    /**
     * Builds the renderer for the url and prepares the player; false when the url can't be played.
     */
    @Override
    public boolean isPlayable(String videoUrl)
    {
        if (player == null || StringUtils.isEmpty(videoUrl))
        {
            return false;
        }

        try
        {
            ExoPlayerWrapper.RendererBuilder builder = BaseVideoPlayer.createPlayerFromUrl(context, videoUrl,
                    StringUtils.hash(videoUrl), true, 1);
            player.setRendererBuilder(builder);
            player.prepare();
            return true;
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            StringUtils.logException(e);
            return false;
        }
    }

    /**
     * The player asks the callback to prepare once the video view has its surface.
     */
    @Override
    public void startVideo(ExoPlayerWrapper.ExoPlayerListener exoPlayerListener, BaseVideoPlayer.PlayerCallback playerCallback)
    {
        if (player == null)
        {
            return;
        }

        showLoadingSpinner();
        player.setCallback(playerCallback);
        player.setListener(exoPlayerListener);
        player.setAutoPlay(!paused);
        player.setView(textureView);
    }

    @Override
    public void showLoadingSpinner()
    {
        if (container == null)
        {
            return;
        }

        if (spinner == null)
        {
            spinner = new ProgressBar(context);
            container.addView(spinner, centeredParams());
        }
        spinner.setVisibility(View.VISIBLE);
    }

    private ViewGroup.LayoutParams centeredParams()
    {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (container instanceof RelativeLayout)
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrap, wrap);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        return new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER);
    }

    @Override
    public void setPlayerSize(int width, int height)
    {
        if (player != null && width > 0 && height > 0)
        {
            player.updateTransform(width, height);
        }
    }

    @Override
    public void seekTo(long playbackPosition)
    {
        if (player != null)
        {
            player.seekTo(playbackPosition);
        }
    }

    @Override
    public void pauseVideo()
    {
        if (player != null)
        {
            player.pause();
        }
    }

    /**
     * The presenter calls this once the video is ready and playing: the loading spinner is let
     * go, so the video shows through. The player itself keeps playing.
     */
    @Override
    public void releasePlayer()
    {
        if (spinner != null)
        {
            spinner.setVisibility(View.GONE);
        }
    }
}
