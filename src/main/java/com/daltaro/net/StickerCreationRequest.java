package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.ViewedContents;

import java.util.Map;

/**
 * Posts a sticker into a room, at the "sticker.creation.URL" template. Yields the created post.
 */
class StickerCreationRequest extends PostRequest<ViewedContents> {

    private static final String MAIN = "main";
    private final String url;
    private final String stickerId;

    public StickerCreationRequest(long time, String roomId, String stickerId, String url) {
        super(ViewedContents.class, true);
        this.stickerId = stickerId;
        // Like a composer upload, a post without a room goes to the main room.
        this.url = new UriParser(url)
                .timeCurrent(time)
                .roomId(roomId == null || roomId.isEmpty() ? MAIN : roomId)
                .parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("sticker_id", stickerId);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
