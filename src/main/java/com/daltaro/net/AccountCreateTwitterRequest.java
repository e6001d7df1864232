/*
 * Posts the three Twitter credentials as the form parameters access_token, access_secret and
 * twitter_id to a fixed path. The reply is read as a UserLogin, as in the Facebook sign-in.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.UserLogin;

import java.util.Map;

/**
 * Signs in with a Twitter token, secret and user id, creating the account on first use.
 */
class AccountCreateTwitterRequest extends PostRequest<UserLogin> {

    private static final String URI = "/api/account/create/via_twitter";
    private final String accessToken;
    private final String accessSecret;
    private final String twitterId;

    public AccountCreateTwitterRequest(String accessToken, String accessSecret, String twitterId) {
        super(UserLogin.class, true);
        this.accessToken = accessToken;
        this.accessSecret = accessSecret;
        this.twitterId = twitterId;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        // Sized for the three parameters. All three are put unconditionally, whatever their
        // values.
        Map<String, String> params = new ArrayMap<>(3);
        params.put("access_token", accessToken);
        params.put("access_secret", accessSecret);
        params.put("twitter_id", twitterId);
        return params;
    }
}
