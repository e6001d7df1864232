package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The type of a legacy Preview.
 */
public enum Type {
    @JsonProperty("text")
    TEXT,
    @JsonProperty("image")
    IMAGE,
    @JsonProperty("video")
    VIDEO
}
