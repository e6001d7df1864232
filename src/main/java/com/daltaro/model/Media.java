package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A legacy media rendition: its MIME type and data (URL or local path).
 */
public class Media extends Entity {

    private static final long serialVersionUID = -7845924680034378932L;

    @JsonProperty("mime_type")
    private String mimeType;

    private String data;

    public String getMimeType() {
        return mimeType;
    }

    public String getData() {
        return data;
    }

    /**
     * @return whether the data is a file on this device rather than a remote URL
     */
    public boolean isLocallyCreatedFile() {
        return data != null && (data.startsWith("/") || data.startsWith("file:"));
    }
}
