// Stand-in for the Twitter kit (not served by any registry; plain stand-in, the Twitter sign-in
// service is out of reach): authorize() answers every request with a failure on the main thread.
// It never starts a sign-in activity and never makes up a session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.a_2;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import c.a.a.a.c_2;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final String reason = c_2.kit(a_2.class) == null
                ? "The Twitter kit is not registered with Fabric"
                : "The Twitter sign-in service cannot be reached";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException(reason));
            }
        });
    }

    /** No sign-in activity is ever started here, so no activity result belongs to this client. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
