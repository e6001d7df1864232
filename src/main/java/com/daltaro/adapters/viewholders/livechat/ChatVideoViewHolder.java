/*
 * Binds a chat cell that shows a video or gif post. setContent sizes the frame from preview or
 * asset dimensions, then either shows a still preview with a play icon or plays the gif inline on
 * the cell's TextureView. Inline playback takes a TextureVideoView from VideoPlayerPool and wires
 * it to a PrepCallBack, which builds and prepares the renderer, and to an ExoPlayerListener, which
 * reacts to playback states. It also registers a DownloadManager completion receiver holding that
 * listener. The receiver field is shared between startVideo and onViewDetached, and both helper
 * classes hold the activity, player and progress bar only through weak references.
 */
package com.daltaro.adapters.viewholders.livechat;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.vip.VipGate;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoPlayerPool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The superclass supplies chatViewHolderPresenter, otherUserInfoDelegate, tracking, longClickView
 * and the gradient label views used here, and the layout ids looked up in the constructor must
 * exist in the inflated item view.
 */
public class ChatVideoViewHolder extends ChatViewHolder {
    /**
     * Width-over-height ratio used when there is no preview type, an unknown type, no asset or an
     * asset with zero height.
     */
    private static final float DEFAULT_VID_ASPECT_RATIO = 1.3f;
    /**
     * Fraction of screen width requested when choosing an asset; on a 1080 px wide screen this
     * asks for 432 px.
     */
    private static final float MIN_VID_PERCENTAGE = 0.4f;

    private TextureView textureView;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private ImageView previewImageView;
    private ImageView playIcon;
    private ProgressBar progressBar;
    /**
     * Receiver currently registered by startVideo, kept so it can be unregistered before a new one
     * replaces it and in onViewDetached. It is null until a non-empty video URL is first started.
     */
    private ContentItemPresenter.CacheReadyReceiver downloadCompleteBR;

    /**
     * Looks up the child views once. The user info delegate is created only when showUserInfo is
     * true, so later code must null-check it.
     */
    public ChatVideoViewHolder(View itemView, boolean showUserInfo, ContentItemPresenter chatViewHolderPresenter) {
        super(itemView);
        textureView = (TextureView) itemView.findViewById(R.id.video_container);
        aspectRatioFrameLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_container);
        previewImageView = (ImageView) itemView.findViewById(R.id.image_container);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

        this.chatViewHolderPresenter = chatViewHolderPresenter;

        if (showUserInfo) {
            otherUserInfoDelegate = new OtherUserInfoDelegate(itemView);
        }
    }

    @Override
    public void setContent(ForumChat chat) {
        // This holder binds only ViewedContent; binding a ForumChat always throws.
        throw new UnsupportedOperationException("ForumChat videos are unsupported.");
    }

    @Override
    public void setContent(final ViewedContent viewedContent) {
        // The superclass binding runs first so shared cell state is set before this holder adds
        // tracking and media.
        super.setContent(viewedContent);

        if (otherUserInfoDelegate != null) {
            otherUserInfoDelegate.setOtherUserInfo(viewedContent, chatViewHolderPresenter);
        }
        tracking = viewedContent.getContent().getTracking();
        chatViewHolderPresenter.trackCellLoad(viewedContent.getContent().getTracking());

        // The ratio starts at the default and is replaced only by a recognised preview type; a
        // null type skips the switch entirely.
        float videoAspectRatio = DEFAULT_VID_ASPECT_RATIO;
        String previewDisplayType = FestivalComponentFacade.getPreviewType(viewedContent);
        if (previewDisplayType != null) {
            switch (previewDisplayType) {
                case "optimistic":
                    Preview preview = FestivalComponentFacade.getPreview(viewedContent);
                    // Optimistic previews use their declared width and height, e.g. 1080 by 1920
                    // gives 0.5625.
                    videoAspectRatio = preview != null
                            ? ((float) preview.getOptimisticWidth() / preview.getOptimisticHeight())
                            : DEFAULT_VID_ASPECT_RATIO;
                    break;

                case "media":
                    List<Asset> assets = FestivalComponentFacade.getAssets(viewedContent);
                    // Only the first asset is used, and a null or empty list falls back to the
                    // default.
                    Asset asset = (!StringUtils.isEmpty(assets)) ? assets.get(0) : null;
                    // The zero-height check avoids dividing by zero; 1920 by 1080 gives about
                    // 1.78.
                    videoAspectRatio = (asset != null && asset.getHeight() != 0)
                            ? ((float) asset.getWidth() / asset.getHeight())
                            : DEFAULT_VID_ASPECT_RATIO;
                    break;

                default:
                    videoAspectRatio = DEFAULT_VID_ASPECT_RATIO;
            }
        }

        // The raw ratio is mapped to an integer pair and the pair is divided back to a float, so
        // the frame uses that pair's ratio rather than the exact media ratio.
        int[] aspectRatio = DisplayUtils.getAspectRatioForValue(videoAspectRatio);
        float displayRatio = (float) aspectRatio[0] / aspectRatio[1];
        aspectRatioFrameLayout.setAspectRatio(displayRatio);
        // Assumes the item view was inflated with an Activity context; otherwise the cast throws.
        final Activity activity = (Activity) aspectRatioFrameLayout.getContext();
        final Content content = viewedContent.getContent();
        if (content != null) {
            // Video posts never play inline: they show a still preview and the play icon, and the
            // preview image is the tap target.
            if ("video".equalsIgnoreCase(content.getType())) {
                setImage(content);
                setClickListener(previewImageView, viewedContent);
                showImageAndPlayIcon();
            } else if ("gif".equalsIgnoreCase(content.getType())) {
                Video video = content.getGif();
                String videoType = (video == null) ? null : video.getType();
                // Stays empty if no usable asset is found, in which case startVideo starts nothing
                // but the texture view is still shown.
                String videoUrl = "";

                // The emptiness check keeps get(0) from throwing; a remote_assets gif with no
                // assets falls through to the still-image branch below.
                if ("remote_assets".equalsIgnoreCase(videoType) && !video.getRemoteAssets().isEmpty()) {
                    videoUrl = video.getRemoteAssets().get(0).getExternalSourceUrl();
                } else if ("video_assets".equalsIgnoreCase(videoType)) {
                    // Picks a video asset for 40 percent of screen width, the same target width
                    // used for preview images.
                    VideoAsset selectedAsset = DisplayUtils.selectAssetForWidth(
                            (int) (MIN_VID_PERCENTAGE * DisplayUtils.getScreenWidth()),
                            video.getVideoAssets());
                    if (selectedAsset != null) {
                        videoUrl = selectedAsset.getData();
                    }
                } else {
                    // Any other gif type, including a null gif, is shown as a still image with the
                    // play icon, and the return skips starting playback.
                    setImage(content);
                    setClickListener(aspectRatioFrameLayout, viewedContent);
                    showImageAndPlayIcon();

                    return;
                }

                // The content id doubles as the cache id; when it is empty, startVideo derives one
                // from the URL.
                startVideo(activity, videoUrl, content.getId());
                setClickListener(aspectRatioFrameLayout, viewedContent);
                showTextureView();
            }
        }
    }

    /**
     * Leaves the progress bar as startVideo set it, so it stays visible until the listener sees
     * state 4.
     */
    private void showTextureView() {
        textureView.setVisibility(View.VISIBLE);
        previewImageView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * Also hides the progress bar, since no inline playback runs in this mode.
     */
    private void showImageAndPlayIcon() {
        previewImageView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        textureView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Prefers an in-memory optimistic bitmap and loads a remote image only when there is none.
     * When no asset fits, the image view is left unchanged.
     */
    private void setImage(Content content) {
        if (content != null ) {
            Preview preview = FestivalComponentFacade.getPreview(content);
            Bitmap optimisticBitmap = preview != null ? preview.getOptimisticPostBitmap() : null;
            if (optimisticBitmap != null) {
                previewImageView.setImageBitmap(optimisticBitmap);
            } else {
                Asset asset = DisplayUtils.selectAssetForWidth(
                        (int) (MIN_VID_PERCENTAGE * DisplayUtils.getScreenWidth()),
                        FestivalComponentFacade.getAssets(content));
                if (asset != null) {
                    // The gradient label is shown only when both the content and the current user
                    // are VIP, and it is hidden explicitly otherwise.
                    if(content.isVip() && VipGate.isVipUser()) {
                        GradientDrawable gd = DisplayUtils.createVerticalGradient(itemView.getContext(),
                                R.color.vip_gradient_start,
                                R.color.vip_gradient_end);
                        gradientLabelContainer.setVisibility(View.VISIBLE);
                        gradientView.setBackground(gd);
                    } else {
                        gradientLabelContainer.setVisibility(View.GONE);
                    }
                    gradientLabelContainer.invalidate();
                    ImageLoader.getInstance().displayImage(asset.getImageUrl(), previewImageView);
                }
            }
        }
    }

    /**
     * Records the view as the long-click target. Taps report a click, reset the shared playback
     * position to zero, then open the content through the presenter.
     */
    private void setClickListener(View viewToSet, final ViewedContent content) {
        longClickView = viewToSet;
        viewToSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatViewHolderPresenter.trackCellClick(content.getContent().getTracking());
                PlaybackTimer.getInstance().setPosition(0L);
                chatViewHolderPresenter.openContent(content);
            }
        });
    }

    private void startVideo(Activity activity, String videoUrl, String cacheId) {
        // An empty cache id is replaced by a hash of the URL; if hashing throws, the empty id is
        // kept.
        String videoId = cacheId;
        if (StringUtils.isEmpty(videoId)) {
            try {
                videoId = StringUtils.hash(videoUrl);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                // keep the given id
            }
        }
        // Nothing is set up for an empty URL: no progress bar, player or receiver.
        if (!StringUtils.isEmpty(videoUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            // The player is taken from VideoPlayerPool and attached to this cell's TextureView
            // with autoplay on, before its callback and listener are set.
            TextureVideoView textureVideoView = VideoPlayerPool.acquire(activity);
            PrepCallBack callback = new PrepCallBack(activity, textureVideoView, videoUrl, videoId);
            ExoPlayerListener listener =
                    new ExoPlayerListener(textureVideoView, videoUrl, activity, videoId, progressBar);
            textureVideoView.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
            textureVideoView.setView(textureView);
            textureVideoView.setAutoPlay(true);
            textureVideoView.setCallback(callback);
            textureVideoView.setListener(listener);
            // The receiver is registered for DownloadManager completion broadcasts and gets this
            // view's videoId and listener. It is unregistered in onViewDetached or when this
            // holder registers a new one.
            if (downloadCompleteBR != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and that case is ignored here.
                try {
                    activity.unregisterReceiver(downloadCompleteBR);
                } catch (IllegalArgumentException e) {
                    // already unregistered, so it's ok
                }
            }
            downloadCompleteBR = new ContentItemPresenter.CacheReadyReceiver(videoId, activity, listener);
            activity.registerReceiver(downloadCompleteBR, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onViewDetached(Activity activity) {
        // The field is not cleared after unregistering, so a later startVideo will try to
        // unregister it again and land in its caught exception.
        if (activity != null) {
            try {
                activity.unregisterReceiver(downloadCompleteBR);
            } catch (IllegalArgumentException e) {
                // this means the registration didn't happen, so it's ok
            }
        }
    }

    /**
     * Builds and prepares the renderer when the player asks for it. It holds the activity and
     * player weakly so a pending callback does not keep them reachable.
     */
    private static class PrepCallBack implements BaseVideoPlayer.PlayerCallback {
        private WeakReference<Activity> activityRef;
        private WeakReference<BaseVideoPlayer> videoPlayerRef;
        private String videoUrl;
        private String videoId;

        private PrepCallBack(Activity activity, BaseVideoPlayer video, String url, String id) {
            activityRef = new WeakReference<>(activity);
            videoPlayerRef = new WeakReference<>(video);
            videoUrl = url;
            videoId = id;
        }

        @Override
        public boolean preparePlayer() {
            // Returns false when either reference has been cleared or building the renderer throws
            // IOException, and true only after prepare returns.
            boolean successful = false;
            Activity activity = activityRef.get();
            BaseVideoPlayer videoPlayer = videoPlayerRef.get();

            if (activity != null && videoPlayer != null) {
                try {
                    // The last argument is 0 here, while the listener's cache restart passes 1.
                    videoPlayer.setRendererBuilder(BaseVideoPlayer.createPlayerFromUrl(activity, videoUrl, videoId, true, 0));
                    videoPlayer.prepare();
                    successful = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return successful;
        }

        @Override
        public void handleVideoError() {

        }

        @Override
        public void releasePlayer() {
            releaseVideoResources();
        }

        /**
         * Releasing only calls onActivityPause on the player, and only if it is still reachable.
         */
        private void releaseVideoResources() {
            BaseVideoPlayer baseVideoPlayer = videoPlayerRef.get();
            if (baseVideoPlayer != null) {
                baseVideoPlayer.onActivityPause();
            }
        }
    }

    /**
     * Reacts to player state changes for one inline video: it restarts playback at state 5, hides
     * the progress bar at state 4 and forwards size changes to the texture transform. Being public
     * static lets it be handed to other classes, such as CacheReadyReceiver.
     */
    public static class ExoPlayerListener implements ExoPlayerWrapper.ExoPlayerListener {
        private WeakReference<TextureVideoView> videoPlayerRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<Activity> activityRef;
        private String url;
        private String videoId;
        /**
         * Set by notifyCache and cleared the next time state 5 is handled, so one notification
         * causes one rebuild.
         */
        private boolean restartFromCache = false;

        private ExoPlayerListener(TextureVideoView textureVideoView,
                                  String videoUrl,
                                  Activity activity,
                                  String cacheId,
                                  ProgressBar progressBar) {
            videoPlayerRef = new WeakReference<>(textureVideoView);
            progressBarRef = new WeakReference<>(progressBar);
            activityRef = new WeakReference<>(activity);
            this.url = videoUrl;
            this.videoId = cacheId;
        }

        /**
         * Marks that the next state 5 should rebuild the player from url instead of seeking to the
         * start.
         */
        public void notifyCache() {
            restartFromCache = true;
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 5:
                    BaseVideoPlayer baseVideoPlayer = videoPlayerRef.get();
                    Activity activity = activityRef.get();

                    if (baseVideoPlayer != null && activity != null) {
                        // Without a pending cache notice, the video loops by seeking to zero.
                        if (!restartFromCache) {
                            baseVideoPlayer.seekTo(0L);
                        } else {
                            // The flag is cleared before rebuilding so a later state 5 loops
                            // normally again. An IOException is logged and leaves the player as it
                            // was.
                            restartFromCache = false;
                            try {
                                baseVideoPlayer.setRendererBuilder(
                                        BaseVideoPlayer.createPlayerFromUrl(activity, url, videoId,
                                                true, 1));
                                baseVideoPlayer.prepare();
                            } catch (IOException io) {
                                StringUtils.logException(io);
                            }
                        }
                    }
                    break;

                case 4:
                    // The progress bar is held weakly, so it may already be gone.
                    ProgressBar progressBar = progressBarRef.get();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            // Passes the new video dimensions so the TextureView transform matches them.
            TextureVideoView baseVideoPlayer = videoPlayerRef.get();
            if (baseVideoPlayer != null) {
                baseVideoPlayer.updateTransform((float) width, (float) height);
            }
        }
    }
}
