/*
 * Numeric error codes, each with a string resource for its user message. fromCode finds the
 * constant for a code and falls back to DEFAULT. Several codes share default_error, so they show
 * the same text.
 */
package com.daltaro.support;

import com.creator.wassabiproductions.R;
import com.sileria.android.Resource;

public enum ErrorCode {
    /**
     * Codes are grouped in ranges: 1000s, 2000s, 2700s, 5000, 6000s and 9997 to 9999, plus 401.
     */
    AUTHORIZATION(401, R.string.default_error),
    APP_ID_MISSING(1000, R.string.default_error),
    APP_ID_MALFORMED(1001, R.string.default_error),
    INVALID_USER(1002, R.string.invalid_user),
    USER_EXISTS(1003, R.string.user_exists),
    INVALID_CREDENTIALS(1004, R.string.invalid_credentials),
    DUPLICATE_ACTION(1005, R.string.duplicate_action),
    INVALID_PASSWORD(1006, R.string.invalid_password_for_existing_email),
    BANNED_USER(1007, R.string.banned_user),
    INVALID_PERMISSIONS(1008, R.string.invalid_permissions),
    SCHEDULED_DOWNTIME(1009, R.string.scheduled_downtime),
    NO_SUCH_ACCOUNT(1010, R.string.invalid_email_or_password),
    NOT_LOGGED_IN(1011, R.string.not_logged_in),
    ELAPSED_TIME(1012, R.string.elapsed_time),

    FACEBOOK_ALREADY_CONNECTED(2001, R.string.facebook_already_connected),
    FACEBOOK_DATA_NOT_FOUND(2002, R.string.facebook_data_not_found),
    DIFFERENT_USER_CONNECTED_FACEBOOK(2003, R.string.different_user_connected_facebook),
    DIFFERENT_FACEBOOK_CONNECTED(2004, R.string.different_facebook_connected),

    TWITTER_ALREADY_CONNECTED(2701, R.string.twitter_already_connected),
    TWITTER_DATA_NOT_FOUND(2702, R.string.twitter_data_not_found),
    DIFFERENT_USER_CONNECTED_TWITTER(2703, R.string.different_user_connected_twitter),
    DIFFERENT_TWITTER_CONNECTED(2704, R.string.different_twitter_connected),

    DOES_N0T_EXIST(5000, R.string.default_error),

    INTERNAL_SERVER_ERROR(6000, R.string.default_error),
    FOLLOW_RELATIONSHIP_EXISTS(6001, R.string.follow_relationship_exists),

    EXTERNAL_APP_ERROR(9997, R.string.default_error),
    INTERNET_NOT_CONNECTED(9998, R.string.internet_not_connected),
    DEFAULT(9999, R.string.default_error),;

    private final int code;
    private final int messageResId;

    ErrorCode(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // The resource is looked up on each call, not stored; ApiException(ErrorCode) uses this
        // text as its exception message.
        return Resource.getString(messageResId);
    }

    public static ErrorCode fromCode(int code) {
        // Linear scan where the first match wins; every code is unique, so order does not matter.
        // fromCode(1004) gives INVALID_CREDENTIALS and fromCode(404) gives DEFAULT.
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return DEFAULT;
    }
}
