/*
 * Wraps a VideoPlayback view as the IMA SDK's VideoAdPlayer once the layout is inflated. SDK calls
 * to load, play, pause, resume and stop go to that view. Playback events from the view are passed
 * on to every callback the SDK has registered. The callbacks list is shared by the adapter and the
 * playback listener. adPlayer and adUiContainer stay null until onFinishInflate has run, so the
 * getters return null before inflation.
 */
package com.daltaro.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.creator.wassabiproductions.R;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class ImaVideoAdPlayer extends RelativeLayout {

    private VideoPlayback videoView;
    private ViewGroup adUiContainer;
    public VideoAdPlayer adPlayer;

    /**
     * Filled by addCallback and emptied by removeCallback, and read by the playback listener; a
     * callback added twice is notified twice, and remove drops one occurrence at a time.
     */
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayerCallback>(1);

    public ImaVideoAdPlayer(final Context context) {
        super(context);
    }

    public ImaVideoAdPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ImaVideoAdPlayer(final Context context,
                            final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups below need the inflated view hierarchy, so they run here rather than in a
        // constructor.
        initPlayer();
    }

    private void initPlayer() {
        // Searches from getRootView(), so both views may sit anywhere in the window's hierarchy,
        // not only inside this layout; the view with this id must implement VideoPlayback for the
        // cast to succeed.
        videoView = (VideoPlayback) getRootView().findViewById(R.id.ad_video_player);
        adUiContainer = (ViewGroup) getRootView().findViewById(R.id.ad_ui_container);
        adPlayer = new VideoAdPlayer() {

            @Override
            public void playAd() {
                videoView.play();
            }

            @Override
            public void loadAd(final String string) {
                videoView.setVideoPath(string);
            }

            @Override
            public void stopAd() {
                videoView.stopPlayback();
            }

            @Override
            public void pauseAd() {
                videoView.pause();
            }

            @Override
            public void resumeAd() {
                // Resume reuses play; the VideoPlayback implementation decides from its own state
                // whether this counts as a resume or a fresh play.
                playAd();
            }

            @Override
            public void addCallback(final VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(final VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // A duration of zero or less means the video is not prepared yet, so the SDK gets
                // VIDEO_TIME_NOT_READY; with position 12000 and duration 30000 it gets an update
                // of 12000 of 30000 ms.
                return videoView.getDuration() <= 0 ?
                        VideoProgressUpdate.VIDEO_TIME_NOT_READY
                        : new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
            }
        };
        // Each VideoPlayback event is forwarded to every callback in the order they were added.
        videoView.addListener(new VideoPlayback.PlaybackListener() {
            @Override
            public void onPlay() {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onPlay();
                }
            }

            @Override
            public void onPause() {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onPause();
                }
            }

            @Override
            public void onResume() {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onResume();
                }
            }

            @Override
            public void onError() {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onError();
                }
            }

            @Override
            public void onEnded() {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onEnded();
                }
            }
        });
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return adPlayer;
    }
}
