package com.daltaro.model;

/**
 * A tool of the image workspace; no member of it is read.
 */
public class ImageTool extends Entity {

    private static final long serialVersionUID = -2390570401965577271L;
}
