package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Renderer builder for a single progressive file (mp4). A local file must be readable; its
 * container header, or that of a file on the web (fetched off the main thread), gives the duration,
 * size and rotation; of other sources they stay unknown.
 */
public class ExoRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final Uri uri;

    public ExoRendererBuilder(Context context, String userAgent, Uri uri, boolean muted) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(final ExoPlayerWrapper player) {
        String scheme = uri.getScheme();
        final boolean web = "http".equals(scheme) || "https".equals(scheme);
        if (scheme != null && !"file".equals(scheme) && !web) {
            player.onRenderers(0, 0, 0, 0);
            return;
        }
        final String path = uri.getPath();
        if (!web && (path == null || !new File(path).canRead())) {
            player.onRenderersError(new FileNotFoundException(String.valueOf(path)));
            return;
        }
        final int build = player.builds;
        Runnable read = new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (web) {
                        retriever.setDataSource(uri.toString(), new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(path);
                    }
                    final long durationMs = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
                    final int width = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    final int height = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    final int rotation = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    report(player, build, new Runnable() {
                        @Override
                        public void run() {
                            player.onRenderers(durationMs, width, height, rotation);
                        }
                    });
                } catch (final RuntimeException e) {
                    report(player, build, new Runnable() {
                        @Override
                        public void run() {
                            player.onRenderersError(e);
                        }
                    });
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // nothing is left to free
                    }
                }
            }
        };
        if (web) {
            // The header of a file on the web comes over the network: it is read off the main thread.
            AsyncTask.execute(read);
        } else {
            read.run();
        }
    }

    /**
     * Hands a report to the player: at once on the main thread; from the reading thread through
     * the main looper, unless the player has been stopped or prepared again since the read began.
     */
    private static void report(final ExoPlayerWrapper player, final int build, final Runnable report) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player.builds == build) {
                    report.run();
                }
            }
        });
    }

    /** The metadata value as a number, 0 when absent. */
    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value.trim());
    }
}
