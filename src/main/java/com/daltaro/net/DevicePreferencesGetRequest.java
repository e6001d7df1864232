/*
 * Fetches from a fixed path and parses the reply as DevicePreferences.
 */
package com.daltaro.net;

import com.daltaro.model.DevicePreferences;

/**
 * The current user's push notification preferences.
 */
class DevicePreferencesGetRequest extends GetRequest<DevicePreferences> {

    /**
     * Package-private, so the post request saves to the same path this one reads from.
     */
    static final String URI = "/api/device/preferences";

    public DevicePreferencesGetRequest() {
        super(DevicePreferences.class, true);
        setRequestUri(URI);
    }
}
