/*
 * Renders video items in the cinema feed and implements VideoPlayer so presenters can drive
 * playback. The constructor inflates the video layout into the media container, finds the texture,
 * blur, caption, progress and interceptor views, and stacks them. startVideo takes a player from
 * VideoPlayerPool and wires it to the texture view and to the video presenter's callback and
 * listener; tryPreparePlayer then gives that player a renderer and prepares it. Each bind clears
 * hasStartedPlaying and videoPlayer, and the play, pause, seek, toggle and resize methods
 * dereference videoPlayer, so they need startVideo to have run since the last bind.
 */
package com.daltaro.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.UIFactory;
import com.daltaro.adapters.viewholders.presenter.CinemaVideoViewHolderPresenter;
import com.daltaro.adapters.viewholders.presenter.CinemaViewHolderPresenter;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.mvp.view.VideoPlayer;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoPlayerPool;

import java.io.IOException;

/**
 * A viewholder for video.
 */
public class CinemaVideoViewHolder extends CinemaViewHolder implements VideoPlayer
{
    /**
     * Set through setStartedPlaying and cleared on every bind; it decides whether the content can
     * be paused.
     */
    private boolean hasStartedPlaying = false;
    private CinemaVideoViewHolderPresenter videoPresenter;

    private TextureView textureView;
    private ProgressBar progressBar;

    /**
     * Null until startVideo acquires a player from the pool and reset to null on every bind;
     * isVideoPlayerEmpty reports this state.
     */
    private TextureVideoView videoPlayer;


    public CinemaVideoViewHolder(View view, Screen.CinemaScreen screenSettings, CinemaFeedPresenter cinemaFeedPresenter)
    {
        super(view, screenSettings, cinemaFeedPresenter);

        cinemaViewHolderPresenter = new CinemaViewHolderPresenter(this);
        videoPresenter = new CinemaVideoViewHolderPresenter(this);

        View videoView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.include_cinema_video, mediaContainer, false);
        mediaContainer.addView(videoView);

        // Found only after addView, when the inflated include is part of mediaContainer and
        // itemView.
        blurImageView = (SimpleDraweeView) mediaContainer.findViewById(R.id.blur_imageview);
        captionView = (TextView) mediaContainer.findViewById(R.id.caption);

        textureView = (TextureView) itemView.findViewById(R.id.texture_container);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        interceptorView = itemView.findViewById(R.id.interceptor);

        UIFactory.applyCaptionStyle(captionView, screenSettings.getFontCaption(), screenSettings.getColorCaptionText());

        // Later calls end on top within their parent, so focusMask covers all, then interceptor,
        // progress bar, caption, blur and texture.
        textureView.bringToFront();
        blurImageView.bringToFront();
        captionView.bringToFront();
        progressBar.bringToFront();
        interceptorView.bringToFront();
        focusMask.bringToFront();

        setNotFocused();
    }

    @Override
    public void setStartedPlaying()
    {
        hasStartedPlaying = true;
    }

    @Override
    public void syncVideoProgress(final long syncDuration)
    {
        videoPlayer.seekTo(syncDuration);
    }

    @Override
    protected boolean canContentBePaused()
    {
        return hasStartedPlaying;
    }

    @Override
    public void onBindViewHolder(ViewedContent viewedContent)
    {
        // Cleared before the base bind, so neither the started flag nor the player reference
        // carries over from the item this holder showed before.
        hasStartedPlaying = false;
        videoPlayer = null;
        super.onBindViewHolder(viewedContent);
    }

    @Override
    public void renderVideo(Content videoContent)
    {
        // Stays visible until setProgressBarGone hides it.
        progressBar.setVisibility(View.VISIBLE);

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FIFTY_DP, itemView.getResources().getDisplayMetrics());
        int paddingPx = (int) padding;

        // The padding is doubled here as in the image holder, but the returned value is not
        // needed.
        CinemaViewHolderPresenter.calculateAndSetAspectRatio(videoContent, paddingPx * 2, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textureView.setVisibility(View.VISIBLE);
        // INVISIBLE hides the blur while keeping its layout space, unlike GONE.
        blurImageView.setVisibility(View.INVISIBLE);

        cinemaViewHolderPresenter.startVideoContent();
    }

    @Override
    public boolean isVideoPlayerEmpty()
    {
        return videoPlayer == null;
    }

    @Override
    public boolean hasStartedPlaying()
    {
        return hasStartedPlaying;
    }

    @Override
    public void setHasFocus(Content content)
    {
        super.setHasFocus(content);

        // The video presenter is notified only after the base focus handling has run.
        videoPresenter.onGainFocus();
    }

    @Override
    public void setNotFocused()
    {
        super.setNotFocused();

        videoPresenter.onLostFocus();
    }

    @Override
    public boolean isContentViewHolder()
    {
        return true;
    }

    @Override
    protected void toggleContentPlayingState()
    {
        videoPresenter.toggleContentPlayingState();
    }

    @Override
    public void onPause()
    {
        // Only a focused holder pauses or resumes with the activity, so unfocused items are left
        // as they are.
        if (hasFocus())
        {
            pauseVideo();
        }
    }

    @Override
    public void onResume()
    {
        if (hasFocus())
        {
            playVideo();
        }
    }

    @Override
    public void pauseVideo()
    {
        videoPlayer.pausePlayback();
    }

    @Override
    public void playVideo()
    {
        videoPlayer.resumePlayback();
    }

    @Override
    public void playOrPauseVideo()
    {
        videoPlayer.togglePlayback();
    }

    @Override
    public void setProgressBarGone()
    {
        // Does nothing if the progress bar was not found.
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height)
    {
        videoPlayer.updateTransform((float) width, (float) height);
    }

    @Override
    public void restartVideo()
    {
        // Restarting seeks back to position zero.
        videoPlayer.seekTo(0L);
    }

    @Override
    public void releaseVideoResources()
    {
        // Does nothing when no player has been acquired since the last bind.
        if (videoPlayer != null)
        {
            videoPlayer.onActivityPause();
        }
    }

    @Override
    public boolean tryPreparePlayer(String videoAssetUrl, String videoAssetPreviewUrl)
    {
        boolean success = false;
        Context context = textureView.getContext();

        // Returns false without building a renderer when called before startVideo, because
        // videoPlayer is still null.
        if(context != null && videoPlayer != null)
        {
            try
            {
                ExoPlayerWrapper.RendererBuilder rendererBuilder = BaseVideoPlayer.createPlayerFromUrl(context, videoAssetUrl, videoAssetPreviewUrl, false, 0);

                videoPlayer.setRendererBuilder(rendererBuilder);
                videoPlayer.prepare();
                success = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return success;
    }

    @Override
    public void setAspectRatio(int mediaContainerWidth, int mediaContainerHeight, int containerWidth, int containerHeight)
    {
        // The texture view takes the media size and is centred, while the container gets fresh
        // params of the outer size, so a small video is centred inside a larger container.
        RelativeLayout.LayoutParams videoTextureViewLp = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        videoTextureViewLp.height = mediaContainerHeight;
        videoTextureViewLp.width = mediaContainerWidth;
        videoTextureViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(videoTextureViewLp);
        mediaContainer.setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));
    }

    @Override
    public void startVideo(String videoAssetUrl, String videoAssetPreviewUrl)
    {
        // The cast requires the item's context to be an Activity.
        videoPlayer = VideoPlayerPool.acquire((Activity) itemView.getContext());
        ExoPlayerWrapper.ExoPlayerListener exoPlayerListener = videoPresenter.getExoPlayerListener();
        BaseVideoPlayer.PlayerCallback playerCallback = videoPresenter.getPrepCallBack(videoAssetUrl, videoAssetPreviewUrl);
        videoPlayer.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
        videoPlayer.setView(textureView);
        // Autoplay follows the focus state at the moment the player is wired, so a holder acquired
        // while unfocused does not start on its own.
        videoPlayer.setAutoPlay(hasFocus());
        videoPlayer.setCallback(playerCallback);
        videoPlayer.setListener(exoPlayerListener);
    }

    @Override
    public void setVipVideoPreviewImage(String videoAssetUrl, String videoAssetPreviewUrl)
    {
        // The URL is loaded into the inherited preview view through the blur image loader.
        setFrescoBlurImageView(videoAssetUrl, vipVideoPreviewImageView);
    }
}
