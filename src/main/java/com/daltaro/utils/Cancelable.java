package com.daltaro.utils;

/**
 * Handle of a running request that can be stopped.
 */
public interface Cancelable {
    void cancel();
}
