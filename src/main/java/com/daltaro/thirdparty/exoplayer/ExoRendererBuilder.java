package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Renderer builder for a single progressive file (mp4). A local file must be readable, and its
 * container header gives the duration, size and rotation; a remote file is not fetched by the
 * 1.x stand-in renderer, so its duration and size stay unknown.
 */
public class ExoRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final Uri uri;

    public ExoRendererBuilder(Context context, String userAgent, Uri uri, boolean muted) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            player.onRenderers(0, 0, 0, 0);
            return;
        }
        String path = uri.getPath();
        if (path == null || !new File(path).canRead()) {
            player.onRenderersError(new FileNotFoundException(String.valueOf(path)));
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            player.onRenderers(number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            player.onRenderersError(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing is left to free
            }
        }
    }

    /** The metadata value as a number, 0 when absent. */
    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value.trim());
    }
}
