/*
 * Shows a grid of GIF previews, each playing its own looping video, below one header item at
 * position 0. The constructor copies the given GIFs into a list led by an empty placeholder, so
 * each adapter position indexes that list directly. Each preview holder owns at most one
 * TextureVideoView. Binding and attaching a holder create a player, and detaching releases it.
 * Player events then go to an inner listener that hides the spinner, rewinds the video when it
 * ends and resizes the TextureView. A click on a preview reports its GifImage to the
 * GifClickCallback given to the constructor.
 */
package com.daltaro.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.model.GifImage;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.thirdparty.exoplayer.ExoRendererBuilder;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GifInlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HOLDER_GIF_PREVIEW = 0;
    private static final int HOLDER_GIF_HEADER = 1;

    private List<GifImage> gifImageList;
    private GifItemPreviewViewHolder.GifClickCallback gifClickCallback;
    /**
     * Height given to every preview's TextureView; each width is derived from it and the gif's
     * aspect ratio.
     */
    private int gifItemFixedHeight;

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, which matches the empty placeholder at index 0 of
        // gifImageList; every other position is a GIF preview.
        return position == 0 ? HOLDER_GIF_HEADER : HOLDER_GIF_PREVIEW;
    }

    public GifInlineAdapter(List<GifImage> gifImageList, GifItemPreviewViewHolder.GifClickCallback gifClickCallback,
                            int gifItemFixedHeight) {
        this.gifClickCallback = gifClickCallback;
        // The caller's list is copied into a new one with a placeholder at index 0, so the
        // caller's gif at index i shows at adapter position i+1.
        this.gifImageList = new ArrayList<>();
        this.gifImageList.add(new GifImage()); // Adds dummy element used as Gif search header
        this.gifImageList.addAll(gifImageList);
        this.gifItemFixedHeight = gifItemFixedHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == HOLDER_GIF_PREVIEW) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_gifsearch_preview, parent, false);

            // Precondition: the parent's context must be an Activity, because the holder passes it
            // to the video player and the renderer builder; any other context fails this cast.
            viewHolder = new GifItemPreviewViewHolder(view, (Activity) parent.getContext());
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_gifsearch_header, parent, false);
            viewHolder = new GifHeader(view);
        }

        return viewHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // A preview that leaves the window gives up its player, and reattaching builds a new one.
        if (GifItemPreviewViewHolder.class.isAssignableFrom(holder.getClass())) {
            ((GifItemPreviewViewHolder) holder).releasePlayer();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (GifItemPreviewViewHolder.class.isAssignableFrom(holder.getClass())) {
            ((GifItemPreviewViewHolder) holder).createVideoPlayer();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (GifItemPreviewViewHolder.class.isAssignableFrom(rawHolder.getClass())) {
            GifItemPreviewViewHolder holder = (GifItemPreviewViewHolder) rawHolder;
            final GifImage gifImage = gifImageList.get(position);
            // A new listener is made on each bind and holds the gif, so a recycled view reports
            // the gif it now shows.
            holder.getItemView().setOnClickListener(new OnClickListener(gifImage, gifClickCallback));
            holder.gifImage = gifImage;
            // createVideoPlayer releases any earlier player first, so a bind followed by an attach
            // still leaves the holder with a single player.
            holder.createVideoPlayer();

            // Resize inner TextureView to the gif's proportions at the fixed item height
            ViewGroup.LayoutParams gifLayoutParams = holder.textureView.getLayoutParams();
            gifLayoutParams.height = gifItemFixedHeight;
            // The product is computed before the division to keep precision, e.g. fixed height 200
            // and a 400x300 gif give 200*400/300 = 266 px wide.
            gifLayoutParams.width = gifItemFixedHeight * gifImage.getWidth() / gifImage.getHeight();
            holder.textureView.setLayoutParams(gifLayoutParams);
            // The spinner starts hidden here; preparePlayer shows it again while the video loads.
            holder.progressBar.setVisibility(View.GONE);
            holder.textureView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return gifImageList.size();
    }

    public void append(Collection<GifImage> gifImages) {
        this.gifImageList.addAll(gifImages);
    }

    public void remove(int itemPosition) {
        this.gifImageList.remove(itemPosition);
    }

    public static class GifItemPreviewViewHolder extends RecyclerView.ViewHolder implements BaseVideoPlayer.PlayerCallback {
        private GifImage gifImage;
        private Activity activity;
        private View itemView;
        private ProgressBar progressBar;

        private TextureVideoView textureVideoPlayer;
        private TextureView textureView;
        private ExoPlayerWrapper.ExoPlayerListener exoPlayerListenerCallback = new ExoPlayerListenerCallback();

        public GifItemPreviewViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.itemView = itemView;
            this.activity = activity;
            textureView = (TextureView) itemView.findViewById(R.id.video_texture_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }

        @Override
        public boolean preparePlayer() {
            // Stays false when no player exists or when building the renderer or preparing throws
            // IOException.
            boolean isMediaPlayerReady = false;

            if (textureVideoPlayer != null) {
                // Shown before the slow prepare call; the listener hides it once playback is
                // running.
                itemView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                try {
                    ExoPlayerWrapper.RendererBuilder rendererBuilder = getRendererBuilder();
                    textureVideoPlayer.setRendererBuilder(rendererBuilder);
                    textureVideoPlayer.prepare();
                    isMediaPlayerReady = true;
                } catch (IOException e) {
                    // do nothing
                }
            }

            return isMediaPlayerReady;
        }

        // do nothing
        @Override
        public void handleVideoError() {
        }

        @Override
        public void releasePlayer() {
            // The null check lets this run any number of times, and clearing the field tells
            // preparePlayer and createVideoPlayer that no player is held.
            if (textureVideoPlayer != null) {
                textureVideoPlayer.stop();
                textureVideoPlayer.release();
                textureVideoPlayer = null;
            }
        }

        public View getItemView() {
            return itemView;
        }

        void createVideoPlayer() {
            // Releasing first keeps the holder from leaking its earlier player when it is bound
            // and attached in turn.
            releasePlayer();
            textureVideoPlayer = TextureVideoView.createView(activity, this, textureView, exoPlayerListenerCallback);
        }

        private ExoPlayerWrapper.RendererBuilder getRendererBuilder() throws IOException {
            // Reads gifImage, which is set on bind, so the holder must be bound before its player
            // is prepared.
            return new ExoRendererBuilder(
                    activity, StringUtils.getUserAgent(), Uri.parse(gifImage.getMp4Url()), true);
        }

        /**
         * Handler for player events
         */
        private class ExoPlayerListenerCallback implements ExoPlayerWrapper.ExoPlayerListener {

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // In state 4 the spinner is hidden only once the player reports it is playing.
                // State 5 seeks back to the start, which loops the gif.
                switch (playbackState) {
                    case 4:
                        if (textureVideoPlayer.getPlayerState() == BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING) {
                            itemView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        break;
                    case 5:
                        // restart from the beginning
                        textureVideoPlayer.seekTo(0L);
                        break;
                    default:
                        break;
                }
            }

            /**
             * Handles media player errors
             */
            @Override
            public void onError(Exception error) {
                // Stops and drops the player; the next attach or bind creates a fresh one.
                releasePlayer();
            }

            /**
             * Handles video size change event. This event must be handled in order to change video size
             * proportions dynamically.
             */
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Height follows the item width and the video's ratio, computed in double, e.g.
                // item width 300 and a 400x200 video give 300*200/400 = 150.
                int newVideoHeight = (int) ((double) itemView.getWidth() * height / width);
                textureView.setLayoutParams(new FrameLayout.LayoutParams(itemView.getWidth(), newVideoHeight, Gravity.CENTER));
                textureView.requestLayout();
            }
        }

        public interface GifClickCallback {
            void onGifSelected(GifImage gifImage);
        }
    }

    private static class OnClickListener implements View.OnClickListener {
        GifItemPreviewViewHolder.GifClickCallback gifClickCallback;
        GifImage gifImage;

        public OnClickListener(GifImage gifImage, GifItemPreviewViewHolder.GifClickCallback gifClickCallback) {
            this.gifImage = gifImage;
            this.gifClickCallback = gifClickCallback;
        }

        @Override
        public void onClick(View view) {
            // Calls the callback given to the adapter; a null callback makes this call throw.
            this.gifClickCallback.onGifSelected(gifImage);
        }
    }

    /**
     * Holds the header layout at position 0; onBindViewHolder leaves it unbound.
     */
    static class GifHeader extends RecyclerView.ViewHolder {
        public GifHeader(View itemView) {
            super(itemView);
        }
    }
}
