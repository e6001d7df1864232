/*
 * Extends ExoPlayerWrapper with an on-screen MediaControllerView, view sizing and static factories
 * that turn URLs, asset lists, files or media lists into a RendererBuilder. attachTo builds the
 * controller once. togglePlayback, pausePlayback and resumePlayback drive the shared exoPlayer and
 * keep the controller's play or pause icon in step with it. The controller's click listener and
 * SeekListener send user input back into these methods and the same exoPlayer field.
 * Controller-dependent steps check for null, so they do nothing before attachTo. When a media
 * source arrives through b, it replaces the stored source and the PlayerCallback is asked to
 * prepare again.
 */
package com.daltaro.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UserSettings;
import com.daltaro.model.Asset;
import com.daltaro.model.Media;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.thirdparty.exoplayer.ExoRendererBuilder;
import com.daltaro.thirdparty.exoplayer.HlsRendererBuilder;
import com.daltaro.view.MediaControllerView;
import com.google.android.exoplayer.i_2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class BaseVideoPlayer extends ExoPlayerWrapper implements
        ExoPlayerWrapper.ActivityPauseListener,
        ExoPlayerWrapper.ExoPlayerListener,
        com.google.android.exoplayer.a.b_2.b_3
{
    /**
     * Read by layoutView and getDisplaySize to reach the window manager, so it must be set, by the
     * constructor or attachTo, before any layout call.
     */
    protected Context context;
    protected boolean autoPlay = false;
    protected int state = 0;
    protected PlayerCallback callback;
    /**
     * Mode 2 means fullscreen in setResizeMode and makes layoutView use the full screen height;
     * every other value, including the default 1, is handled as non-fullscreen.
     */
    protected int resizeMode = 1;
    private FrameLayout container;
    /**
     * Created once in attachTo; public methods that touch it check for null first, so playback
     * calls work before attachTo.
     */
    private MediaControllerView controller;
    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private PlayerState playerState;
    /**
     * Last source accepted by b, compared with equals there to skip repeat deliveries of the same
     * source.
     */
    private com.google.android.exoplayer.a.a_2 mediaSource;
    private View view;
    private SeekCallback seekCallback;
    private com.google.android.exoplayer.a.b_2 player;

    /**
     * The click listener toggles playback. The seek listener holds only a weak reference to this
     * player, so the controller keeping it does not keep the player reachable.
     */
    public BaseVideoPlayer()
    {
        super();
        pauseIfPlaying();
        playerState = PlayerState.INITIAL_STATE;
        seekListener = new SeekListener(this);
        clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                togglePlayback();
            }
        };
    }

    /**
     * Runs the no-argument setup first, then stores the context that layoutView needs for display
     * sizes.
     */
    public BaseVideoPlayer(final Context context)
    {
        this();
        this.context = context;
    }

    public void initPlayer(final Context context)
    {
        setPlayer(new com.google.android.exoplayer.a.b_2(context, this));
    }

    public void attachTo(final FrameLayout container, final Context context)
    {
        this.container = container;
        this.context = context;

        // The controller is built only on the first call. Later calls update container and context
        // but leave the existing controller attached to the first container.
        if (controller == null)
        {
            controller = new MediaControllerView(context, clickListener, seekListener, exoPlayer);
            controller.attach(this.container, shouldShowController());
            controller.setEnabled(true);
            controller.show();
            controller.setMediaPlayerPrepared(true);
        }
    }

    public PlayerState getPlayerState()
    {
        return playerState;
    }

    public void setPlayerState(final PlayerState playerState)
    {
        this.playerState = playerState;
    }

    public void setCallback(final PlayerCallback callback)
    {
        this.callback = callback;
    }

    public View getView()
    {
        return view;
    }

    public void setView(final View view)
    {
        this.view = view;
    }

    /**
     * Calls a() on the argument straight away, so the player passed in must not be null.
     */
    public void setPlayer(final com.google.android.exoplayer.a.b_2 player)
    {
        this.player = player;
        this.player.a();
    }

    public com.google.android.exoplayer.a.a_2 getMediaSource()
    {
        return mediaSource;
    }

    public void setMediaSource(final com.google.android.exoplayer.a.a_2 mediaSource)
    {
        this.mediaSource = mediaSource;
    }

    public void handleTouch(final MotionEvent ev)
    {
        // Only the initial finger-down of a gesture toggles controller visibility; moves and lifts
        // are ignored, and nothing happens before attachTo.
        if (controller != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            if (controller.isShowing())
            {
                controller.hide();
            }
            else
            {
                showControls();
            }
        }
    }

    /**
     * Chooses its action from the current isPlaying state, so two quick calls return playback to
     * where it started.
     */
    public void togglePlayback()
    {
        if (getExoPlayer().isPlaying())
        {
            getExoPlayer().pause();
            if (controller != null)
            {
                controller.showPlayIcon();
            }
        }
        else
        {
            getExoPlayer().start();
            if (controller != null)
            {
                controller.showPauseIcon();
            }
        }
    }

    public void pausePlayback()
    {
        // The play icon is set even when playback was already paused, so the controller matches a
        // stopped player in every case.
        if (controller != null)
        {
            controller.showPlayIcon();
        }

        if (getExoPlayer().isPlaying())
        {
            getExoPlayer().pause();
        }
    }

    public void resumePlayback()
    {
        // Starts only when not already playing; when playback is running, both the player and the
        // icon are left untouched.
        if (!getExoPlayer().isPlaying())
        {
            getExoPlayer().start();

            if (controller != null)
            {
                controller.showPauseIcon();
            }
        }
    }

    public void pauseAndHideControls()
    {
        // Acts only when a controller exists and playback is running; without a controller a
        // playing player keeps playing. VideoPlayerPool calls this before handing a player out
        // again.
        if (controller != null && getExoPlayer().isPlaying())
        {
            exoPlayer.c();
            controller.showPlayIcon();
        }
    }

    public void pauseIfPlaying()
    {
        // Unlike pauseAndHideControls this needs no controller, which is why the constructor can
        // call it.
        if (getExoPlayer().isPlaying())
        {
            exoPlayer.c();
        }
    }

    private void showControls()
    {
        controller.show();
    }

    /**
     * Lays out using the view's current pixel size before storing the mode, so view and context
     * must already be set. Mode 2 turns fullscreen on and any other mode turns it off.
     */
    public void setResizeMode(final int mode)
    {
        layoutView(view.getHeight(), view.getWidth(), mode);
        resizeMode = mode;

        switch (resizeMode)
        {
            case 2:
                setFullscreen(true);
                break;

            default:
                setFullscreen(false);
                break;
        }
    }

    private void setFullscreen(final boolean fullscreen)
    {

    }

    /**
     * Fits the view inside the display while keeping the video's proportions, then centres it.
     * Example: a 1920x1080 video on a 1080x1920 display gives videoRatio 1920/1080, width 1080 and
     * height ceil(1080/1.778), about 608. With mode 2 the height becomes the screen height, 1920.
     */
    protected void layoutView(final int videoHeight, final int videoWidth, final int mode)
    {
        Point displaySize = getDisplaySize();
        int width, height;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        if (videoWidth > videoHeight)
        {
            final float videoRatio = (float) videoWidth / displaySize.x;
            width = displaySize.x;
            height = (int) Math.ceil(videoHeight / videoRatio);
            height = mode == 2 ? screenSize.y : height;
        }
        else
        {
            // For portrait or square video the height is fixed to the display width,
            // displaySize.x, and the width follows from the ratio: a 1080x1920 video on a
            // 1080-wide display gives height 1080 and width about 608.
            final float videoRatio = (float) videoHeight / displaySize.x;
            height = displaySize.x;
            width = (int) Math.ceil(videoWidth / videoRatio);
        }

        // Each clamp shrinks both sides by the same factor when a side still exceeds the display;
        // for example, width 1200 on a 1080-wide display scales the height by 0.9.
        if (width > displaySize.x)
        {
            float ratio = displaySize.x / (float) width;
            height = (int) Math.ceil(height * ratio);
            width = displaySize.x;
        }

        if (height > displaySize.y)
        {
            float ratio = displaySize.y / (float) height;
            width = (int) Math.ceil(width * ratio);
            height = displaySize.y;
        }
        // Gravity.CENTER centres the sized view inside its FrameLayout parent.
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    private Point getDisplaySize()
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public void release()
    {
    }

    /**
     * The URL's ending picks the builder: .mp4 gets an ExoRendererBuilder, .m3u8 an
     * HlsRendererBuilder, and anything else an IOException. Only .mp4 URLs not starting with
     * "file" can be swapped for a cached path: caching mode 2 or a demo app passes true to
     * resolveVideoPath, mode 1 passes false, and other modes keep the URL as given.
     */
    public static RendererBuilder createPlayerFromUrl(final Context context, final String playerUrl,
                                                      final String name, final boolean muted,
                                                      final int cachingMode) throws IOException
    {
        String url = playerUrl;
        RendererBuilder playerRenderer;

        if (url.endsWith(".mp4"))
        {
            if (!url.startsWith("file"))
            {
                UserSettings settings = UserSettings.getInstance();
                VideoDownloadCache cache = new VideoDownloadCache(context);
                if (settings.isDemoApp() || cachingMode == 2)
                {
                    url = cache.resolveVideoPath(url, name, true);
                }
                else if (cachingMode == 1)
                {
                    url = cache.resolveVideoPath(url, name, false);
                }
            }
            playerRenderer = new ExoRendererBuilder(context, StringUtils.getUserAgent(), Uri.parse(url), muted);
        }
        else if (url.endsWith(".m3u8"))
        {
            playerRenderer = new HlsRendererBuilder(context, StringUtils.getUserAgent(), url, muted);
        }
        else
        {
            throw new IOException("Error reading the url. Unsupported format " + url);
        }

        return playerRenderer;
    }

    /**
     * When adaptive playback is supported, selectAsset picks an mp4 by bitrate; otherwise the
     * first asset's data is used as is. With caching mode 1 or 2, or in a demo app, the path from
     * getVideoPath replaces the chosen URL, and the extension check then applies to that path.
     */
    public static RendererBuilder createPlayerFromAssets(final Activity activity,
                                                         final List<Asset> assets,
                                                         final boolean autoPlay,
                                                         final View view,
                                                         final int cachingMode) throws IOException
    {
        RendererBuilder playerRenderer;
        UserSettings settings = Toolkit.getInstance().getSettings();
        VideoDownloadCache cache = new VideoDownloadCache(activity);

        try
        {
            // An empty list is rejected here. A null list throws NullPointerException, which the
            // catch below turns into an IOException.
            if (assets.isEmpty())
            {
                throw new IOException("No assets found");
            }

            String url;
            if (PlaybackSupport.isAdaptiveSupported())
            {
                Asset asset = selectAsset(assets, false);
                url = asset.getData();
            }
            else
            {
                url = assets.get(0).getData();
            }

            if (settings.isDemoApp() || cachingMode == 2)
            {
                url = cache.getVideoPath(assets, true);
            }
            else if (cachingMode == 1)
            {
                url = cache.getVideoPath(assets, false);
            }

            if (url.endsWith(".mp4"))
            {
                playerRenderer = new ExoRendererBuilder(activity, StringUtils.getUserAgent(), Uri.parse(url), autoPlay);
            }
            else if (url.endsWith(".m3u8"))
            {
                playerRenderer = new HlsRendererBuilder(activity, StringUtils.getUserAgent(), url, autoPlay);
            }
            else
            {
                throw new IOException("Error reading the url. Unsupported format " + url);
            }
        }
        catch (NullPointerException ex)
        {
            // Any NullPointerException inside, such as null asset data reaching endsWith, is
            // reported as a missing URL; IOExceptions thrown above pass through unchanged.
            throw new IOException("URL was not found in the assets");
        }

        return playerRenderer;
    }

    /**
     * Only .mp4 files are accepted, checked on the absolute path. A null File surfaces as the same
     * IOException as a missing asset URL.
     */
    public static RendererBuilder createPlayerFromFile(final Activity activity,
                                                       final File videoPath,
                                                       final boolean muted,
                                                       final View view) throws IOException
    {
        RendererBuilder playerRenderer;

        try
        {
            String url = videoPath.getAbsolutePath();

            if (url.endsWith(".mp4"))
            {
                playerRenderer = new ExoRendererBuilder(activity, StringUtils.getUserAgent(), Uri.parse(url), muted);
            }
            else
            {
                throw new IOException("Error reading the url. Unsupported format " + url);
            }
        }
        catch (NullPointerException ex)
        {
            throw new IOException("URL was not found in the assets");
        }

        return playerRenderer;
    }

    /**
     * Scans the list for an mp4 and an HLS entry and ignores other MIME types; when several
     * entries share a MIME type, the last one wins.
     */
    public static RendererBuilder createPlayerFromMedia(final Activity activity,
                                                        final List<Media> media,
                                                        final com.google.android.exoplayer.a.a_2 mediaSource,
                                                        final boolean muted,
                                                        final View view) throws IOException
    {
        RendererBuilder playerRenderer;
        String remoteMp4FilePath = null;
        String hlsUrl = null;

        if (media == null)
        {
            throw new IOException("The media list is null");
        }

        for (Media currentMedia : media)
        {
            switch (currentMedia.getMimeType())
            {
                case "video/mp4":
                    remoteMp4FilePath = currentMedia.getData();
                    if (currentMedia.isLocallyCreatedFile())
                    {
                    }
                    break;

                case "application/x-mpegURL":
                    hlsUrl = currentMedia.getData();
                    break;
            }
        }

        // The HLS entry is used only when adaptive playback is not supported. Otherwise, or when
        // there is no HLS URL, an mp4 URL is required and its absence is an IOException.
        if (!PlaybackSupport.isAdaptiveSupported() && !StringUtils.isEmpty(hlsUrl))
        {
            playerRenderer = new HlsRendererBuilder(activity, StringUtils.getUserAgent(), hlsUrl, muted);
        }
        else
        {
            if (StringUtils.isEmpty(remoteMp4FilePath))
            {
                throw new IOException("No supported url has been found for the media preview video");
            }
            playerRenderer = new ExoRendererBuilder(activity, StringUtils.getUserAgent(), Uri.parse(remoteMp4FilePath), muted);
        }

        return playerRenderer;
    }

    /**
     * Finds the highest- and lowest-bitrate assets whose MIME type is exactly video/mp4. On equal
     * bitrates the first one seen is kept because the comparisons are strict. Example: bitrates
     * 800, 2000 and 1200 give higher 2000 and lower 800, and a single mp4 is both.
     */
    public static Asset selectAsset(final List<Asset> assets, final boolean isBackgroundPlayback) throws IOException
    {
        Asset lowerAsset = null;
        Asset higherAsset = null;

        for (Asset tempAsset : assets)
        {
            String mimeType = tempAsset.getMimeType();
            if (mimeType != null && mimeType.equals("video/mp4")) // we are only interested in the mp4
            {
                if (higherAsset == null)
                {
                    higherAsset = tempAsset;
                }
                else if (tempAsset.getBitrate() > higherAsset.getBitrate())
                {
                    higherAsset = tempAsset;
                }

                if (lowerAsset == null)
                {
                    lowerAsset = tempAsset;
                }
                else if (tempAsset.getBitrate() < lowerAsset.getBitrate())
                {
                    lowerAsset = tempAsset;
                }
            }
        }

        // Both are null only when no asset is an mp4.
        if (higherAsset == null || lowerAsset == null)
        {
            throw new IOException("No video data found");
        }

        // Background playback always takes the lowest bitrate, before the resolution setting is
        // consulted.
        if (isBackgroundPlayback)
        {
            return lowerAsset;
        }

        // Only the 480x270 setting selects the lower asset; 720x405 and every other value choose
        // the higher.
        switch (Toolkit.getInstance().getVideoResolution())
        {
            case RESOLUTION_720x405:
                return higherAsset;
            case RESOLUTION_480x270:
                return lowerAsset;
            default:
                return higherAsset;
        }
    }

    /**
     * A null view is ignored; View.setRotation takes degrees and turns the view around its pivot.
     */
    public static void setRotation(final TextureView view, final int rotation)
    {
        if (view != null)
        {
            view.setRotation(rotation);
        }
    }

    @Override
    public void onPlayerError(final Exception e)
    {
    }

    @Override
    public void onStateChanged(final boolean playWhenReady, final int playbackState)
    {
    }

    @Override
    public void onError(final Exception e)
    {
    }

    /**
     * Runs the wrapper's own pause handling first, then calls b() on the player if setPlayer
     * supplied one.
     */
    @Override
    public void onActivityPause()
    {
        super.onActivityPause();
        if (player != null)
        {
            player.b();
        }
    }

    /**
     * Re-prepares only when the incoming source differs from the stored one under equals, or when
     * no exoPlayer exists yet. The first call always counts as different because equals(null) is
     * false. The boolean returned by preparePlayer is ignored here.
     */
    @Override
    public void b(final com.google.android.exoplayer.a.a_2 mediaSource)
    {
        boolean differentMedia = !mediaSource.equals(getMediaSource());

        if (exoPlayer == null || differentMedia)
        {
            setMediaSource(mediaSource);
            if (callback != null)
            {
                callback.preparePlayer();
            }
        }
    }

    /**
     * Within this class the state moves only through setPlayerState.
     */
    public enum PlayerState
    {
        INITIAL_STATE,          // initial state
        AD_VIEW_GONE,
        MEDIA_PLAYER_PREPARED,  // ready
        MEDIA_PLAYER_PLAYING,   // player playing
        MEDIA_PLAYER_FINISHED   // player finished
    }

    /**
     * TextureVideoView calls handleVideoError when preparePlayer returns false.
     */
    public interface PlayerCallback
    {
        boolean preparePlayer();

        void releasePlayer();

        void handleVideoError();
    }

    public interface SeekCallback
    {
        void onSeek();
    }

    /**
     * Each callback returns early once the weakly held player has been collected, so a controller
     * that outlives its player does no work.
     */
    private static class SeekListener implements SeekBar.OnSeekBarChangeListener
    {
        private final WeakReference<BaseVideoPlayer> ownerRef;

        public SeekListener(final BaseVideoPlayer owner)
        {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar)
        {
            BaseVideoPlayer outer = ownerRef.get();
            if (outer != null)
            {
                outer.controller.setUserIsSeeking(true);
            }
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int position, final boolean userInitiated)
        {
            BaseVideoPlayer outer = ownerRef.get();
            if (outer == null)
            {
                return;
            }

            MediaControllerView controller = outer.controller;
            i_2 exoPlayer = outer.exoPlayer;
            int newPosition = position;
            final int duration = (int) exoPlayer.e();
            // Only user drags while the controller is visible cause a seek; progress set by code
            // is ignored.
            if (controller.isShowing() & userInitiated)
            {
                // The bar position maps linearly onto the value from e() held in duration: with
                // 120000, max 1000 and position 250 the new position is 30000. The long cast keeps
                // the product from overflowing int, as 3600000 times 1000 would.
                newPosition = (int) (((long) duration * newPosition) / seekBar.getMax());
                controller.updateProgress(newPosition, duration);
                exoPlayer.a((long) newPosition);

                if (outer.seekCallback != null)
                {
                    outer.seekCallback.onSeek();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar)
        {
            BaseVideoPlayer outer = ownerRef.get();
            if (outer == null)
            {
                return;
            }

            // After a drag ends, the buffer display is reset to 0, the controls are shown again
            // and the seeking flag is cleared, undoing onStartTrackingTouch.
            outer.controller.setSeekBarBuffer(0);
            outer.showControls();
            outer.controller.setUserIsSeeking(false);
        }
    }
}
