/*
 * Holds a button's configuration as read through Jackson, where the dotted keys map onto the font,
 * the two colors and the label. It also turns the background color into an Android drawable. The
 * color getters unwrap the Color objects into int values, and getNewMessagesBackgroundDrawable
 * uses that value to fill a rounded shape with a black outline. Tracking is the only field with a
 * setter, so it alone can change after the object has been read.
 */
package com.daltaro.model.festival.screens;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.UIFactory;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

public class NewItemButton extends Entity {

    private static final long serialVersionUID = -2202801983096468861L;

    String name;
    String id;
    @JsonProperty("font.text.button")
    private Font fontTextButton;
    @JsonProperty("color.background")
    private Color backgroundColor;
    @JsonProperty("color.foreground")
    private Color foregroundColor;
    @JsonProperty("text.button")
    private String textButton;
    private boolean clickable;
    public Tracking tracking;

    public NewItemButton() {
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public Font getFontTextButton() {
        return this.fontTextButton;
    }

    /**
     * Throws NullPointerException when the JSON had no color.background entry, because the field
     * stays null and is dereferenced here; the same holds for getForegroundColor below.
     */
    public int getBackgroundColor() {
        return this.backgroundColor.getColor();
    }

    public int getForegroundColor() {
        return this.foregroundColor.getColor();
    }

    public String getTextButton() {
        return this.textButton;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public Tracking getTracking() {
        return this.tracking;
    }

    @Override
    public String toString() {
        return "NewItemButton{" +
               "name='" + this.name + '\'' +
               ", id='" + this.id + '\'' +
               ", fontTextButton=" + this.fontTextButton +
               ", backgroundColor=" + this.backgroundColor +
               ", foregroundColor=" + this.foregroundColor +
               ", textButton='" + this.textButton + '\'' +
               ", clickable=" + this.clickable +
               ", tracking=" + this.tracking +
               '}';
    }

    /**
     * A new drawable is built on each call, so changing one returned drawable does not affect the
     * others; the stroke width of 2 is in pixels, as GradientDrawable.setStroke takes it.
     */
    public static Drawable getNewMessagesBackgroundDrawable(final NewItemButton newItemButton) {
        final GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(newItemButton.getBackgroundColor());
        gradientDrawable.setCornerRadius(UIFactory.cornerRadius);
        gradientDrawable.setStroke(2, android.graphics.Color.BLACK);
        return gradientDrawable;
    }

    public void setTracking(final Tracking tracking) {
        this.tracking = tracking;
    }
}
