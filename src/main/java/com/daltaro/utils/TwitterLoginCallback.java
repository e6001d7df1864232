/*
 * Handles the Twitter sign-in result. On success it saves the token, secret and account id into
 * the user settings, marks the account type as twitter, and starts the app login with the same
 * values. On failure it shows an error message, logs the exception and sends an error tracking
 * ping.
 */
package com.daltaro.utils;

import android.app.Activity;

import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.UserSettings;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.daltaro.support.ErrorCode;
import com.sileria.util.Utils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginCallback extends Callback<TwitterSession> {

    private final Activity activity;

    public TwitterLoginCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        TwitterSession session = result.data;
        TwitterAuthToken token = session.getAuthToken();

        String authToken = token.token;
        String authSecret = token.secret;
        String accountId = Utils.toString(Long.valueOf(session.a()));

        // Settings are written before Model.loginTwitter runs, so the stored credentials are in
        // place when that login starts.
        UserSettings settings = Toolkit.getInstance().getSettings();
        settings.setTwitterToken(authToken);
        settings.setSecretToken(authSecret);
        settings.setTwitterUserId(accountId);
        settings.setAccountType("twitter");

        Model.getInstance().loginTwitter(authToken, authSecret, accountId);
    }

    @Override
    public void failure(TwitterException exception) {
        UIFactory.showMessage(activity, ErrorCode.TWITTER_DATA_NOT_FOUND.getMessage());
        StringUtils.logError(exception);
        // The tracking target is read from the init data, so this path relies on the init data
        // having been loaded.
        Requests.sendTrackingPingForAppError(
                Model.getInstance().getInitData().getTracking().getError(),
                2,
                exception.getMessage()
        );
    }
}
