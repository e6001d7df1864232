package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Marks all of the current user's notifications read, at the
 * "notification.mark.all.read.URL" template.
 */
class NotificationMarkReadRequest extends PostRequest<Void> {

    private final String url;

    public NotificationMarkReadRequest(String url) {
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

    /**
     * The envelope is still checked for an error; its data is not used.
     */
    @Override
    protected Void processData(String data) throws ParseError {
        super.processData(data);
        return null;
    }
}
