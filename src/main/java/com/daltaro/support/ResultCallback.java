package com.daltaro.support;

/**
 * Receives a result.
 */
public interface ResultCallback<T> {
    /**
     * A single method, so it can be implemented with an anonymous class.
     */
    void onResult(T result);
}
