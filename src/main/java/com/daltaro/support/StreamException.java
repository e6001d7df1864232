/*
 * IOException subtype with an optional detail message.
 */
package com.daltaro.support;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException() {
    }

    public StreamException(String detailMessage) {
        super(detailMessage);
    }
}
