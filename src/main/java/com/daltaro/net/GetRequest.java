package com.daltaro.net;

import java.util.Map;

/**
 * GET request. Everything it sends is in the URL, so it has no body parameters.
 */
public abstract class GetRequest<T> extends ApiRequest<T> {

    protected GetRequest(Class clazz) {
        this(clazz, true);
    }

    protected GetRequest(Class clazz, boolean shouldUrlEncodeParams) {
        // 0 is the GET method code
        super(clazz, shouldUrlEncodeParams, false, 0);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
