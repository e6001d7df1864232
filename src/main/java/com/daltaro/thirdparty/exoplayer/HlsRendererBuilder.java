package com.daltaro.thirdparty.exoplayer;

import android.content.Context;

/**
 * Renderer builder for an HLS playlist (m3u8). The 1.x stand-in renderer does not fetch the
 * playlist, so the stream's duration and size stay unknown.
 */
public class HlsRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url, boolean muted) {
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        player.onRenderers(0, 0, 0, 0);
    }
}
