package com.daltaro.net;

import java.util.Map;

/**
 * Signs the current user out; the server drops the user's token.
 */
class LogoutRequest extends PostRequest<Object> {

    private static final String URI = "/api/logout";

    public LogoutRequest() {
        super(Object.class, true);
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
