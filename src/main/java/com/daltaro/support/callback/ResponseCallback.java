package com.daltaro.support.callback;

import com.daltaro.support.ApiException;

/**
 * Receives the outcome of one API request: the parsed data, or the failure.
 */
public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onFailure(ApiException exception);

    /**
     * Every failure the requests report is an ApiException, so a plain Throwable is handed on as
     * one.
     */
    default void onFailure(Throwable error) {
        onFailure((ApiException) error);
    }
}
