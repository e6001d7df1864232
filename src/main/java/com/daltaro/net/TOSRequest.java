/*
 * Fetches the terms of service from a fixed path and hands back the raw response body as a String.
 */
package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

class TOSRequest extends GetRequest<String> {
    private static final String URI = "/api/tos";

    public TOSRequest() {
        // Map.class is given to the parent, but processData is overridden and returns the text
        // unparsed, so no Map is built.
        super(Map.class, true);
        setRequestUri(URI);
    }

    @Override
    protected String processData(String data) throws ParseError {
        return data;
    }
}
