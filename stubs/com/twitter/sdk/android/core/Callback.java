// Stand-in for the Twitter kit (not served by any registry): the answer of an asynchronous Twitter
// call, either a result or a failure.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
