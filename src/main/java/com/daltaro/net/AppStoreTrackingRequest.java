/*
 * GET request that reports an app store install to the tracking endpoint, optionally with a
 * referrer. The reply body is never parsed; processData returns null.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.StringUtils;

class AppStoreTrackingRequest extends GetRequest<Void> {

    static final String URI = "/api/tracking/app_store_install";
    private String mEncodedReferrer = null;

    public AppStoreTrackingRequest() {
        super(Object.class, true);
        setRequestUri(URI);
    }

    public AppStoreTrackingRequest(String rawReferrer) {
        this();
        mEncodedReferrer = StringUtils.urlEncode(rawReferrer);
    }

    @Override
    protected Void processData(String data) throws ParseError {
        return null;
    }

    @Override
    protected String prepareUrlString() {
        if (mEncodedReferrer == null) {
            return super.prepareUrlString();
        }
        // The referrer is URL-encoded once in the constructor and appended as the only query
        // parameter.
        return super.prepareUrlString() + "?referrer=" + mEncodedReferrer;
    }
}
