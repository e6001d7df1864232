// Stand-in for the Twitter kit (not served by any registry): a signed-in user's token and id
// (a() is the user id). The stand-in sign-in never creates one.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long a() {
        return userId;
    }
}
