package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.daltaro.model.festival.UserLogin;

import java.util.Map;

/**
 * Signs in with an email address or user name and a password.
 */
class LoginRequest extends PostRequest<UserLogin> {

    private static final String URI = "/api/login";
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        super(UserLogin.class, true);
        this.email = email;
        this.password = password;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(2);
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Override
    protected UserLogin processData(String data) throws ParseError {
        // Like the other sign-in requests, the login keeps the password it was made with.
        UserLogin userLogin = super.processData(data);
        userLogin.setPassword(password);
        return userLogin;
    }
}
