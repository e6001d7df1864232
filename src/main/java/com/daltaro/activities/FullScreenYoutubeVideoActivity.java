/*
 * Plays one YouTube video full screen in an embedded player, loading it by the external id of the
 * RemoteAsset passed in the intent. Resume and stop go to a YouTubeStateListener built with this
 * activity, which receives playback requests through the LifecycleCallbacks methods. The player is
 * released in onDestroy.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.presenters.YouTubeStateListener;
import com.daltaro.mvp.view.LifecycleCallbacks;
import com.daltaro.view.YouTubePlayer;

public class FullScreenYoutubeVideoActivity extends Activity implements LifecycleCallbacks {

    private YouTubePlayer youTubePlayer;
    private YouTubeStateListener stateListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_full_screen);

        Intent intent = getIntent();
        // Callers must put a RemoteAsset under "remote_asset", because its external id is read
        // without a null check.
        RemoteAsset remoteAsset = (RemoteAsset) intent.getSerializableExtra("remote_asset");

        ViewGroup container = (ViewGroup) findViewById(R.id.youtube_container);
        stateListener = new YouTubeStateListener(this);
        youTubePlayer = new YouTubePlayer(container, this, stateListener, 0, 1);
        youTubePlayer.load(remoteAsset.getExternalId(), R.layout.include_fullscreen_youtube_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.playback_toolbar);
        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        stateListener.playVideoRequested();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stateListener.pauseVideoRequested();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        youTubePlayer.release();
    }

    /**
     * playVideo and resumeVideo both just resume the player. restartVideo only seeks to zero and
     * does not itself resume.
     */
    @Override
    public void playVideo() {
        youTubePlayer.resume();
    }

    @Override
    public void restartVideo() {
        youTubePlayer.seekTo(0);
    }

    @Override
    public void resumeVideo() {
        youTubePlayer.resume();
    }

    @Override
    public void pauseVideo() {
        youTubePlayer.pause();
    }

    /**
     * The close button goes through the normal back handling, so it acts like the system back key.
     */
    private static class BackClickListener implements View.OnClickListener {

        private FullScreenYoutubeVideoActivity activity;

        private BackClickListener(final FullScreenYoutubeVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            activity.onBackPressed();
        }
    }
}
