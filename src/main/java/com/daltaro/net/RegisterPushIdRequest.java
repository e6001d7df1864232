package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

/**
 * Registers this device's push token for the current user. Yields the user's registered tokens.
 */
class RegisterPushIdRequest extends PostRequest<List<String>> {

    private static final String URI = "/api/device/register_push_id";
    private final String pushId;

    public RegisterPushIdRequest(String pushId) {
        super(String.class, true);
        this.pushId = pushId;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("push_id", pushId);
        return params;
    }
}
