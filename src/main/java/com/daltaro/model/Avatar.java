package com.daltaro.model;

/**
 * A user's avatar as the template describes it; no member of it is read.
 */
public class Avatar extends Entity {

    private static final long serialVersionUID = -6048001726430044077L;
}
