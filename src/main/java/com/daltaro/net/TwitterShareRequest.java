/*
 * Posts the sequence id and a Twitter access token and secret as form parameters to
 * /api/share/twitter, then returns the sequence_id field of the parsed response.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

class TwitterShareRequest extends PostRequest<String> {

    private static final String URI = "/api/share/twitter";
    private String mSequenceId;
    private String mAccessToken;
    private String mAccessSecret;

    public TwitterShareRequest(String sequenceId, String accessToken, String accessSecret){
        super(Map.class, true);
        setRequestUri(URI);
        mSequenceId = sequenceId;
        mAccessToken = accessToken;
        mAccessSecret = accessSecret;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("sequence_id", mSequenceId);
        //twitter stuff
        params.put("access_token", mAccessToken);
        params.put("access_secret", mAccessSecret);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + URI;
    }

    @Override
    protected String processData(String body) throws ParseError {
        // The super constructor was given Map.class, but the result is typed as String here, hence
        // the cast through Object. A missing sequence_id yields the string "null".
        Map<?, ?> map = (Map) (Object) super.processData(body);
        return "" + map.get("sequence_id");
    }
}
