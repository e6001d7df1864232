/*
 * Plays a YouTube video inside a WebView by loading an embed page and driving it with javascript:
 * URLs, while a JavaScript bridge reports player events back. load must run before any other call:
 * it inflates the player layout into the container, sizes it and builds the embed URL from content
 * id, seek position and controls, then configures the WebView. Every later command is posted to
 * the UI thread as a loadUrl. The page calls ClientCallback, whose methods relay states and times
 * to PlaybackListener and start playback on ready. release stops playback, blanks the WebView and
 * empties the container.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.net.UriParser;

import java.lang.ref.WeakReference;

public class YouTubePlayer
{
    private WebView webView;
    private String embedUrl;
    private ViewGroup playerView;

    /**
     * Set by pause() and setPaused(); isPaused reports this flag, not the page's player state.
     */
    private boolean paused = false;

    private final PlaybackListener listener;

    private final YouTubeJavaScriptWrapper javaScriptWrapper = new YouTubeJavaScriptWrapper(this);

    private final ViewGroup container;
    private final Activity activity;

    /**
     * Only used to build the embed URL at load; later jumps go through seekTo.
     */
    private final int seekPosition;
    private int controls;


    public YouTubePlayer(ViewGroup viewContainerToAppend, Activity activity, PlaybackListener callback,
            int seekPosition, int controls)
    {
        this.container = viewContainerToAppend;
        this.activity = activity;
        this.listener = callback;
        this.seekPosition = seekPosition;
        this.controls = controls;
    }

    /**
     * Needs load to have run first, since it dereferences webView.
     */
    @SuppressWarnings("deprecation")
    public void release()
    {
        stop();
        // Replacing the embed page with empty HTML ends playback in the WebView.
        webView.loadData("", "text/html; charset=utf-8", "UTF-8");
        container.removeAllViews();
        container.requestLayout();
    }

    public void seekTo(final int position)
    {
        evaluateScript("javascript:victoriousSeekTo(" + position + ")");
    }

    public void stop()
    {
        evaluateScript("javascript:victoriousStop()");
    }

    public void load(String contentId, int playerLayoutRes)
    {
        playerView = (ViewGroup) activity.getLayoutInflater().inflate(playerLayoutRes, container, false);
        // Runs before addView so the inflated view already carries its sized layout params when
        // attached.
        updateLayout(activity.getResources().getConfiguration().orientation);

        // UriParser fills the three placeholders in the template with the content id, the
        // construction-time seek position and the controls value.
        embedUrl = new UriParser("https://media.example/youtube-embed.html?contentId=%%CONTENT_ID%%&seekToPosition=%%SEEK_TO_POSITION%%&controls=%%CONTROLS%%")
            .contentId(contentId)
            .seekToPosition(seekPosition)
            .controls(controls)
            .parse();

        container.addView(playerView);

        webView = (WebView) playerView.findViewById(R.id.web_view);
        setupWebView();

        playerView.requestLayout();
    }

    public void updateLayout(int orientation)
    {
        if (playerView != null)
        {
            Point displaySize = StringUtils.getDisplaySize(activity);
            // Landscape takes the full display height; portrait keeps full width at roughly 16:9,
            // e.g. width 1080 gives (int)(1080 / 1.77) = 610.
            int height = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    displaySize.y :
                    (int)(displaySize.x / 1.77f);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displaySize.x, height);
            playerView.setLayoutParams(layoutParams);
            playerView.requestLayout();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView()
    {
        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // We don't do DOM storage
        webView.getSettings().setDomStorageEnabled(false);

        // We don't allow content access
        webView.getSettings().setAllowContentAccess(false);

        // We don't do caching in a web view
        webView.getSettings().setAppCacheEnabled(false);

        // disable file access
        webView.getSettings().setAllowFileAccess(false);

        // We enable shrinking view to screen size
        webView.getSettings().setLoadWithOverviewMode(true);

        // Set bridge
        webView.addJavascriptInterface(javaScriptWrapper, "ClientCallback");

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // evaluateScript only posts loadUrl, so here it loads the embed page itself rather than a
        // script.
        evaluateScript(embedUrl);
    }

    public void pause()
    {
        paused = true;
        evaluateScript("javascript:victoriousPause()");
    }

    public void resume()
    {
        evaluateScript("javascript:victoriousResume()");
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public void requestCurrentTime()
    {
        evaluateScript("javascript:victoriousGetCurrentTime()");
    }

    /**
     * Posts to the UI thread because WebView must be used there, while bridge callbacks such as
     * onYTReady arrive on a WebView background thread.
     */
    private void evaluateScript(final String url)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(url);
            }
        });
    }

    public interface PlaybackListener
    {
        void onBuffering();

        void onVideoDuration(int duration);

        void onCurrentPosition(int position);

        void onStateCued();

        void onStateEnded();

        void onStatePaused();

        void onStatePlaying();

        void onStateUnStarted();
    }

    /**
     * Holds the player weakly so the bridge kept by the WebView does not pin it; once collected,
     * calls are ignored.
     */
    public static class YouTubeJavaScriptWrapper
    {
        private final WeakReference<YouTubePlayer> playerRef;

        YouTubeJavaScriptWrapper(YouTubePlayer player)
        {
            playerRef = new WeakReference<>(player);
        }

        @JavascriptInterface
        public void onYTEvent(int state)
        {
            YouTubePlayer player = playerRef.get();
            if (player != null)
            {
                // Maps -1, 0, 1, 2, 3 and 5 to unstarted, ended, playing, paused, buffering and
                // cued; any other value is ignored.
                switch (state)
                {
                    case -1:
                        player.listener.onStateUnStarted();
                        break;
                    case 0:
                        player.listener.onStateEnded();
                        break;
                    case 1:
                        player.listener.onStatePlaying();
                        break;
                    case 2:
                        player.listener.onStatePaused();
                        break;
                    case 3:
                        player.listener.onBuffering();
                        break;
                    case 5:
                        player.listener.onStateCued();
                        break;
                }
            }
        }

        @JavascriptInterface
        public void onYTReady()
        {
            YouTubePlayer player = playerRef.get();
            if (player != null)
            {
                // Playback starts as soon as the page reports its player ready.
                player.evaluateScript("javascript:victoriousPlay()");
            }
        }

        @JavascriptInterface
        public void onYTDuration(int duration)
        {
            YouTubePlayer player = playerRef.get();
            if (player != null)
            {
                // Listener methods run on the bridge thread, not the UI thread, so implementations
                // must post any view work themselves.
                player.listener.onVideoDuration(duration);
            }
        }

        @JavascriptInterface
        public void onYTCurrentTime(int time)
        {
            YouTubePlayer player = playerRef.get();
            if (player != null)
            {
                player.listener.onCurrentPosition(time);
            }
        }
    }
}
