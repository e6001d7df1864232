/*
 * Plays a video URL full screen on a TextureView, with an overlay of play, pause and close
 * controls. The intent supplies the URL, the content id and an optional size; the size sets the
 * first aspect ratio, and onVideoSizeChanged refits to any size reported later. Lifecycle events
 * and control taps go to a VideoPlayerListener built with this activity, and the activity exposes
 * player actions through the PlaybackView methods. The overlay hides itself through a Handler that
 * showControls re-arms on each call.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.presenters.VideoPlayerListener;
import com.daltaro.mvp.view.PlaybackView;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;

public class FullScreenVideoActivity extends Activity implements PlaybackView {

    private String videoUrl;
    private String contentId;

    private TextureView videoContainer;
    private ProgressBar progressBar;
    private ViewGroup playbackOverlay;
    private Toolbar toolbar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextureVideoView videoPlayer;

    private VideoPlayerListener playerController;

    private final Handler overlayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_full_screen);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        contentId = intent.getStringExtra("content_id");
        // Without size extras the screen's own width and height are used, so the view first fits
        // the screen's ratio.
        int videoWidth = intent.getIntExtra("video_width", DisplayUtils.getScreenWidth());
        int videoHeight = intent.getIntExtra("video_height", DisplayUtils.getScreenHeight());
        bindViews();
        setClickListeners();
        playerController = new VideoPlayerListener(this);

        // The player draws into the bound TextureView, so bindViews must run before this. The same
        // controller receives both its callback and its listener events.
        videoPlayer = new TextureVideoView(this);
        videoPlayer.setView(videoContainer);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setCallback(playerController);
        videoPlayer.setListener(playerController);
        videoPlayer.fitToAspectRatio(videoWidth, videoHeight);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume and stop go through the controller rather than to the player directly.
        playerController.playVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();

        playerController.pauseVideo();
    }

    private void bindViews() {
        videoContainer = (TextureView) findViewById(R.id.video_container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        playbackOverlay = (ViewGroup) findViewById(R.id.playback_overlay);
        playButton = (ImageView) findViewById(R.id.play_button);
        pauseButton = (ImageView) findViewById(R.id.pause_button);
        toolbar = (Toolbar) findViewById(R.id.playback_toolbar);
        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
    }

    private void setClickListeners() {
        // All four controls share one path: each click passes the tapped view's id to
        // handleControlAction, so the controller tells controls apart by id.
        videoContainer.setOnClickListener(new ControlClickListener(this));
        playButton.setOnClickListener(new ControlClickListener(this));
        pauseButton.setOnClickListener(new ControlClickListener(this));
        toolbar.setNavigationOnClickListener(new ControlClickListener(this));
    }

    @Override
    public void onPlayerState(int playerState) {
        // hide the spinner on state 4, rewind to the start on state 5
        switch(playerState) {
            case 4:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case 5:
                if (videoPlayer != null) {
                    videoPlayer.seekTo(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoPlayer.fitToAspectRatio(width, height);
    }

    @Override
    public boolean startPlayback() {
        boolean success = false;
        if (videoPlayer != null) {
            try {
                ExoPlayerWrapper.RendererBuilder rendererBuilder = BaseVideoPlayer.createPlayerFromUrl(this, videoUrl, contentId, false, 0);
                videoPlayer.setRendererBuilder(rendererBuilder);
                videoPlayer.prepare();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    @Override
    public void stopPlayback() {
        if (videoPlayer != null) {
            videoPlayer.onActivityPause();
        }
    }

    @Override
    public void showControls() {
        playbackOverlay.setVisibility(View.VISIBLE);

        // Every call removes any pending hide and posts a new one after 3000 ms, so the overlay
        // hides 3 seconds after the last call.
        overlayHandler.removeCallbacksAndMessages(null);
        overlayHandler.postDelayed(new HideOverlayRunnable(this), 3000);
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public void onPlayRequested() {
        videoPlayer.resumePlayback();
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseRequested() {
        videoPlayer.pausePlayback();
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Posted by showControls. It hides the overlay when it runs, unless a later showControls call
     * removed it first.
     */
    private static class HideOverlayRunnable implements Runnable {

        FullScreenVideoActivity activity;

        private HideOverlayRunnable(final FullScreenVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.playbackOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * One instance is created per control, and each forwards the tapped view's id to the
     * activity's controller.
     */
    private static class ControlClickListener implements View.OnClickListener {

        private FullScreenVideoActivity activity;

        private ControlClickListener(final FullScreenVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            activity.playerController.handleControlAction(v.getId());
        }
    }
}
