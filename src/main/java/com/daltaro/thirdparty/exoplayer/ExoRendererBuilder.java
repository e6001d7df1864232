package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Renderer builder for a single progressive file (mp4). A local file must be readable; its
 * container header, or that of a file on the web, gives the duration, size and rotation; of other
 * sources they stay unknown.
 */
public class ExoRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final Uri uri;

    public ExoRendererBuilder(Context context, String userAgent, Uri uri, boolean muted) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        String scheme = uri.getScheme();
        boolean web = "http".equals(scheme) || "https".equals(scheme);
        if (scheme != null && !"file".equals(scheme) && !web) {
            player.onRenderers(0, 0, 0, 0);
            return;
        }
        String path = uri.getPath();
        if (!web && (path == null || !new File(path).canRead())) {
            player.onRenderersError(new FileNotFoundException(String.valueOf(path)));
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (web) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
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
