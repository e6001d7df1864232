package com.daltaro.net;

import com.creator.wassabiproductions.R;
import com.daltaro.VictoriousApp;

/**
 * The backends the app can talk to. Each one's base URL is a string resource, so it is set in
 * the app's settings and never in code.
 */
public enum BackendEndpoint {
    DEV(R.string.backend_url_dev),
    STAGING(R.string.backend_url_staging),
    PROD(R.string.backend_url_prod);

    private final int urlResId;

    BackendEndpoint(int urlResId) {
        this.urlResId = urlResId;
    }

    /**
     * @return the base URL, scheme and host (and port, if the setting gives one), without a
     * trailing slash; request paths are appended to it
     */
    public String getEndpoint() {
        String url = VictoriousApp.getAppResources().getString(urlResId).trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
