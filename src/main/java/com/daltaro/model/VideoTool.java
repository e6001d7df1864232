package com.daltaro.model;

/**
 * A tool of the video workspace; no member of it is read.
 */
public class VideoTool extends Entity {

    private static final long serialVersionUID = 3874813792101753987L;
}
