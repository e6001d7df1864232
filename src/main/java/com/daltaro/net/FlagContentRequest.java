/*
 * Reports a post with a POST. The content id fills the URL template and is also sent as the
 * content_id form field, and the request goes to that filled URL.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Reports a post, at the contentFlagURL template.
 */
class FlagContentRequest extends PostRequest<Object> {

    private final String url;
    private final String contentId;

    public FlagContentRequest(String contentId, String url) {
        super(Object.class, true);
        this.contentId = contentId;
        this.url = new UriParser(url).contentId(contentId).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        // The id goes in the body as well as in the URL.
        params.put("content_id", contentId);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
