package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Asks for a password reset code to be mailed to the address. Yields the device token that
 * ResetPwdRequest sends back with the code.
 */
class ForgotPwdRequest extends PostRequest<String> {

    private static final String URI = "/api/password_reset_request";
    private final String email;

    public ForgotPwdRequest(String email) {
        // The response is parsed as a Map, and processData picks the token out of it.
        super(Map.class, true);
        this.email = email;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("email", email);
        return params;
    }

    @Override
    protected String processData(String data) throws ParseError {
        Map<?, ?> map = (Map<?, ?>) (Object) super.processData(data);
        Object token = map != null ? map.get("device_token") : null;
        return token != null ? token.toString() : null;
    }
}
