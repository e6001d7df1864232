/*
 * Plays a YouTube video on the stage through a YouTubePlayer, forwarding each StageDisplay call to
 * it. Playback state comes back through StagePlaybackListener: an ended video hides the stage, a
 * playing one shows it, and reported times are written into PlaybackTimer. The player starts at
 * the position already held in PlaybackTimer, so a stage rebuilt mid-video continues where it left
 * off.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.StageController;
import com.daltaro.utils.PlaybackTimer;

import java.lang.ref.WeakReference;

public class StageYouTubeDisplay implements StageDisplay
{
    private static final String TAG = StageYouTubeDisplay.class.getName();
    YouTubePlayer player;
    StageController.StageVisibilityCallback callback;
    /**
     * Initialized before the constructor body runs, so the listener already exists when the
     * YouTubePlayer is built with it.
     */
    StagePlaybackListener listener = new StagePlaybackListener(this);

    public StageYouTubeDisplay(ViewGroup container, Activity activity,
                               StageController.StageVisibilityCallback callback)
    {
        this.callback = callback;
        // The start position is read from PlaybackTimer in milliseconds and cast to int before it
        // is passed.
        player = new YouTubePlayer(container, activity,
                listener, (int) PlaybackTimer.getInstance().getPosition(), 0);
    }

    @Override
    public void clear()
    {
        player.release();
    }

    @Override
    public void pause()
    {
        player.stop();
    }

    @Override
    public void load(StageMedia media)
    {
        String location = media.getUrl();
        // Only the media URL is used; the web layout resource to load it into is fixed.
        player.load(location, R.layout.stage_youtube_web_layout);
    }

    @Override
    public void start()
    {
        player.pause();
    }

    @Override
    public void resume()
    {
        player.resume();
    }

    @Override
    public void seekTo(long playbackPosition)
    {
        // Integer division truncates, so 2500 ms seeks to second 2.
        int playbackPositionInSeconds = (int) (playbackPosition / 1000);
        player.seekTo(playbackPositionInSeconds);
    }

    @Override
    public void reportPosition()
    {
        // PlaybackTimer is not written here; it is updated when onCurrentPosition delivers the
        // time in seconds.
        player.requestCurrentTime();
    }

    @Override
    public void showImage(Bitmap bitmap)
    {
    }

    static class StagePlaybackListener implements YouTubePlayer.PlaybackListener
    {
        /**
         * Held weakly, so the listener keeps no strong reference to the display and every callback
         * checks get() for null first.
         */
        private final WeakReference<StageYouTubeDisplay> owner;

        public StagePlaybackListener(StageYouTubeDisplay owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onBuffering()
        {
            /* do nothing */
        }

        @Override
        public void onStateCued()
        {
            /* do nothing */
        }

        @Override
        public void onStateEnded()
        {
            StageYouTubeDisplay display = owner.get();
            if(display != null)
            {
                // The end of the video is turned into a hide request for the stage.
                display.callback.onHide();
            }
        }

        @Override
        public void onStatePaused()
        {
            /* do nothing */
        }

        @Override
        public void onStatePlaying()
        {
            StageYouTubeDisplay display = owner.get();
            if(display != null)
            {
                // If the player's paused flag is set when playback begins, the video is paused at
                // once and the flag cleared, and onShow still follows.
                if(display.player.isPaused())
                {
                    display.player.pause();
                    display.player.setPaused(false);
                }
                display.callback.onShow();
            }
        }

        @Override
        public void onStateUnStarted()
        {
            /* do nothing */
        }

        @Override
        public void onVideoDuration(int duration)
        {
            /* do nothing */
        }

        @Override
        public void onCurrentPosition(int seconds)
        {
            // Seconds are turned into milliseconds with a long multiply, so 90 becomes 90000 and
            // large values do not overflow int.
            PlaybackTimer.getInstance().setPosition(seconds * 1000L);
        }
    }
}
