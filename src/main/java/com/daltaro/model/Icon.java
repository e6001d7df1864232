package com.daltaro.model;

/**
 * An icon of a camera screen (reverse camera, flash, close); no member of it is read.
 */
public class Icon extends Entity {

    private static final long serialVersionUID = -6071169206841186804L;
}
