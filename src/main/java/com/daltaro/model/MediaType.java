package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The kind of media of a legacy comment, message or answer; its JSON value is toValue().
 */
public enum MediaType {
    IMAGE("image"),
    VIDEO("video");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    @JsonValue
    public String toValue() {
        return value;
    }
}
