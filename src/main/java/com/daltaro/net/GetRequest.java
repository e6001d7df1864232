package com.daltaro.net;

import com.android.volley.Request;

import java.util.Map;

/**
 * GET request. Everything it sends is in the URL, so it has no body parameters.
 */
public abstract class GetRequest<T> extends ApiRequest<T> {

    protected GetRequest(Class clazz) {
        this(clazz, true);
    }

    protected GetRequest(Class clazz, boolean shouldUrlEncodeParams) {
        super(clazz, shouldUrlEncodeParams, false, Request.Method.GET);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
