package com.daltaro.net;

/**
 * GET request to a complete URL taken from the template, with its placeholders already filled.
 * The URL is sent as given, host, port and query included.
 */
public class TemplateUrlGetRequest<T> extends GetRequest<T> {

    private final String url;

    public TemplateUrlGetRequest(Class clazz, boolean shouldUrlEncodeParams, String url) {
        super(clazz, shouldUrlEncodeParams);
        this.url = url;
        // getAuthToken cuts the URL to its path before signing.
        setRequestUri(url);
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
