/*
 * Sends one timed event as a POST form to a fixed path: its type, its optional subtype and the
 * elapsed milliseconds. The parsed reply is thrown away, and the request yields null.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.daltaro.model.PerfAnalytics;

import java.util.Map;

/**
 * Reports how long a measured app event took.
 */
class PerfAnalyticsRequest extends PostRequest<Void> {

    private static final String URI = "/api/tracking/performance";
    private final PerfAnalytics.TrackObject trackObject;

    public PerfAnalyticsRequest(PerfAnalytics.TrackObject trackObject) {
        super(Object.class, true);
        this.trackObject = trackObject;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(3);
        params.put("type", trackObject.getEvent().getType());
        String subType = trackObject.getEventSubType();
        // A missing subtype is sent as an empty string, so the subtype field is always in the
        // form.
        params.put("subtype", subType != null ? subType : "");
        params.put("duration", String.valueOf(trackObject.getElapsedTimeMillis()));
        return params;
    }

    @Override
    protected Void processData(String data) throws ParseError {
        super.processData(data);
        return null;
    }
}
