package com.daltaro.net;

import com.android.volley.Request;

/**
 * POST request whose parameters, from getParams, go in a form-encoded body.
 */
public abstract class PostRequest<T> extends ApiRequest<T> {

    protected PostRequest(Class clazz, boolean shouldUrlEncodeParams) {
        super(clazz, shouldUrlEncodeParams, false, Request.Method.POST);
    }
}
