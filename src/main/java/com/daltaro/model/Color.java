package com.daltaro.model;

/**
 * A template colour: its red, green, blue and alpha components, 0-255 each. A new Color is opaque
 * black.
 */
public class Color extends Entity {

    private static final long serialVersionUID = -7081250326996079682L;

    private int red;

    private int green;

    private int blue;

    private int alpha = 255;

    /**
     * @return the colour as an Android ARGB int
     */
    public int getColor() {
        return android.graphics.Color.argb(alpha, red, green, blue);
    }

    public int getAlpha() {
        return alpha;
    }
}
