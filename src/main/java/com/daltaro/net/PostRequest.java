package com.daltaro.net;

/**
 * POST request whose parameters, from getParams, go in a form-encoded body.
 */
public abstract class PostRequest<T> extends ApiRequest<T> {

    protected PostRequest(Class clazz, boolean shouldUrlEncodeParams) {
        // 1 is the POST method code
        super(clazz, shouldUrlEncodeParams, false, 1);
    }
}
