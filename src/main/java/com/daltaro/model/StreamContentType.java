package com.daltaro.model;

/**
 * What a stream item of a sequence list holds: content, or another stream.
 */
public enum StreamContentType {
    content,
    stream
}
