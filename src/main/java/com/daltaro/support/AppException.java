/*
 * Checked exception with an optional detail message.
 */
package com.daltaro.support;

public class AppException extends Exception {
    public AppException() {
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }
}
