// Stand-in for the Twitter kit (not served by any registry; plain stand-in, the sign-in service is
// out of reach): the Fabric kit that holds the app's Twitter consumer key and secret.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import c.a.a.a.Kit;

public class a_2 extends Kit {

    private final TwitterAuthConfig authConfig;

    public a_2(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
