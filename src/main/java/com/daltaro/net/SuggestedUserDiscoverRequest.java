/*
 * Sends a GET to the fixed suggested-users path and parses the response data as User objects,
 * yielding a list.
 */
package com.daltaro.net;

import com.daltaro.model.festival.User;

import java.util.List;

/**
 * Users suggested to follow after sign-up.
 */
class SuggestedUserDiscoverRequest extends GetRequest<List<User>> {

    private static final String URI = "/api/discover/suggested_users";

    public SuggestedUserDiscoverRequest() {
        super(User.class, true);
        setRequestUri(URI);
    }
}
