/*
 * Fills the user id into the given URL template, posts it again as target_user_id, and yields
 * nothing. Whether it blocks or unblocks depends only on which template the caller passes.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;

import java.util.Map;

/**
 * Blocks or unblocks a user, at the userBlockURL or userUnblockURL template.
 */
class BlockUserRequest extends PostRequest<Void> {

    private final String url;
    private final String userId;

    public BlockUserRequest(String userId, String url) {
        super(Object.class, true);
        this.userId = userId;
        // The id is filled into the template here and is also sent as a form parameter in
        // getParams.
        this.url = new UriParser(url).userId(userId).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("target_user_id", userId);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }

    @Override
    protected Void processData(String data) throws ParseError {
        super.processData(data);
        return null;
    }
}
