/*
 * Sends a POST to a fixed path under the backend, with the Facebook access token as its only form
 * parameter, and parses the reply as a UserLogin.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.UserLogin;

import java.util.Map;

/**
 * Signs in with a Facebook access token, creating the account on first use.
 */
class AccountCreateFacebookRequest extends PostRequest<UserLogin> {

    private static final String URI = "/api/account/create/via_facebook";
    private final String accessToken;

    public AccountCreateFacebookRequest(String accessToken) {
        super(UserLogin.class, true);
        this.accessToken = accessToken;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        // Capacity 1 matches the single parameter, and the token is put as is.
        Map<String, String> params = new ArrayMap<>(1);
        params.put("facebook_access_token", accessToken);
        return params;
    }
}
