/*
 * Built only through getDeleteContentRequest, which takes the delete URL template from
 * ComponentFacade. The content id fills that template and is also posted as content_id. The parsed
 * reply is returned as a plain Object.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.ComponentFacade;

import java.util.Map;

/**
 * Deletes one of the current user's posts, at the contentDeleteURL template.
 */
class DeleteContentRequest extends PostRequest<Object> {

    private final String url;
    private final String contentId;

    /**
     * Private, so callers cannot pass their own URL template.
     */
    private DeleteContentRequest(String contentId, String url) {
        super(Object.class, true);
        this.contentId = contentId;
        this.url = new UriParser(url).contentId(contentId).parse();
        setRequestUri(this.url);
    }

    public static DeleteContentRequest getDeleteContentRequest(String contentId) {
        return new DeleteContentRequest(contentId, ComponentFacade.getDeleteContentUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("content_id", contentId);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
