/*
 * Posts to the expanded end-event URL with no form parameters, then discards the parsed reply and
 * returns null.
 */
package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Ends the running VIP event, at the "end.vip.event.URL" template.
 */
class CloseVipEventRequest extends PostRequest<Void> {

    private final String url;

    public CloseVipEventRequest(String url) {
        super(Object.class, true);
        this.url = new UriParser(url).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        // No parameters are supplied; the expanded URL is all this request adds.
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
