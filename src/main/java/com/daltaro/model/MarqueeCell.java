package com.daltaro.model;

/**
 * A cell of a marquee stream; no member of it is read.
 */
public class MarqueeCell extends Entity {

    private static final long serialVersionUID = -9000167364265507472L;
}
