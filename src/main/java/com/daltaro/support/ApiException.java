/*
 * VolleyError that carries an ErrorCode; numeric codes go through ErrorCode.fromCode, so unknown
 * codes become DEFAULT.
 */
package com.daltaro.support;

import com.android.volley.VolleyError;

/**
 * Exception carrying an {@link ErrorCode}.
 */
public class ApiException extends VolleyError {

    private ErrorCode error;

    public ApiException(ErrorCode error) {
        super(error.getMessage());
        this.error = error;
    }

    public ApiException(int errorCode, String message) {
        super(message);
        error = ErrorCode.fromCode(errorCode);
    }

    public ApiException(int errorCode) {
        this(ErrorCode.fromCode(errorCode));
    }

    /**
     * This form leaves error unset, so getError returns null.
     */
    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ErrorCode getError() {
        return error;
    }
}
