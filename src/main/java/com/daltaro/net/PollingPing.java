package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Casts a vote on a stage poll: a POST to the interaction URL of the chosen poll button.
 */
class PollingPing extends PostRequest<Void> {

    private final String url;

    public PollingPing(String url) {
        super(Object.class, true);
        this.url = new UriParser(url).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }

    @Override
    protected Void processData(String data) throws ParseError {
        super.processData(data);
        return null;
    }
}
