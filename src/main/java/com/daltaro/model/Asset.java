package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A legacy asset of a sequence node: its data (text, URL or local path), MIME type and bitrate,
 * playback flags, background colour, and where it plays remotely (e.g. "youtube").
 */
public class Asset extends Entity {

    private static final long serialVersionUID = 2798167615145849551L;

    private String id;

    private String data;

    @JsonProperty("mime_type")
    private String mimeType;

    private int bitrate;

    @JsonProperty("stream_autoplay")
    private boolean streamAutoplay;

    private boolean loop;

    @JsonProperty("background_color")
    private String backgroundColor;

    @JsonProperty("remote_playback")
    private boolean remotePlayback;

    @JsonProperty("remote_source")
    private String remoteSource;

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean getStreamAutoplay() {
        return streamAutoplay;
    }

    public boolean getLoop() {
        return loop;
    }

    /**
     * @return the background colour, parsed from its "#RRGGBB" or "#AARRGGBB" form
     * @throws InvalidColorException if the colour is missing or cannot be parsed
     */
    public int getBackgroundColor() throws InvalidColorException {
        return parseColor(backgroundColor);
    }

    public boolean isRemotePlayback() {
        return remotePlayback;
    }

    public String getRemoteSource() {
        return remoteSource;
    }

    static int parseColor(String color) throws InvalidColorException {
        if (color == null) {
            throw new InvalidColorException("No color");
        }
        try {
            return android.graphics.Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            throw new InvalidColorException(color);
        }
    }

    /**
     * Thrown when a colour string cannot be parsed.
     */
    public static class InvalidColorException extends Exception {

        private static final long serialVersionUID = 6797989494245254379L;

        public InvalidColorException(String color) {
            super("Invalid color: " + color);
        }
    }
}
