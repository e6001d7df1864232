/*
 * Expands the given URL template with UriParser, posts the token as its only parameter to that
 * URL, and parses the reply as an Alert.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.Alert;

import java.util.Map;

/**
 * Creates an alert for the current user at a template URL. Yields the alert.
 */
class AlertCreateRequest extends PostRequest<Alert> {

    private final String url;
    private final String token;

    public AlertCreateRequest(String token, String url) {
        super(Alert.class, true);
        this.token = token;
        this.url = new UriParser(url).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("token", token);
        return params;
    }

    /**
     * Returns the URL expanded in the constructor, the same one that was set as the request URI.
     */
    @Override
    protected String prepareUrlString() {
        return url;
    }
}
