// Stand-in for the Twitter kit (not served by any registry): a failed Twitter call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
