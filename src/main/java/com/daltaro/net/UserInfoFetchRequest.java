/*
 * Fetches user records for the given ids, joining them with StringUtils.join and appending the
 * result to the fetch path.
 */
package com.daltaro.net;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.User;

import java.util.List;

class UserInfoFetchRequest extends GetRequest<List<User>> {

    private static final String URI = "/api/userinfo/fetch/";

    public UserInfoFetchRequest(String... userIds) {
        super(User.class, true);
        setRequestUri(URI + StringUtils.join(userIds));
    }
}
