/*
 * Posts the alert id as alert_id to a fixed path and yields no value.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Marks an alert (level up, achievement) as seen, so it is not delivered again.
 */
class AlertAcknowledgeRequest extends PostRequest<Void> {

    private static final String URI = "/api/alert/acknowledge";
    private final String alertId;

    public AlertAcknowledgeRequest(String alertId) {
        super(Object.class, true);
        this.alertId = alertId;
        setRequestUri(URI);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("alert_id", alertId);
        return params;
    }

    /**
     * The base parsing still runs, so any ParseError it throws reaches the caller. Its result is
     * then discarded and null returned, since the request is typed Void while parsing uses Object.
     */
    @Override
    protected Void processData(String data) throws ParseError {
        super.processData(data);
        return null;
    }
}
