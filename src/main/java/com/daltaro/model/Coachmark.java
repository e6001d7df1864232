/*
 * A JSON-backed hint model, marked deprecated. It holds the texts, placement, styling, duration
 * and the list of screen names where the hint applies. Several fields are bound to JSON keys that
 * differ from their names, such as "color.text" and "font.label3".
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Deprecated
public class Coachmark extends Entity {

    private static final long serialVersionUID = 2427452710304381307L;

    @JsonProperty("id")
    private String coachmarkId;

    @JsonProperty("name")
    private String coachmarkName;

    private String toastVerticalLocation;
    private String currentScreenText;
    private String relatedScreenText;
    private String displayTarget;
    private Background background;
    private List<String> displayScreens;

    @JsonProperty("color.text")
    private Color textColor;

    @JsonProperty("font.label3")
    private Font font;

    private int displayDuration;

    public String getId() {
        return coachmarkId;
    }

    public String getName() {
        return coachmarkName;
    }

    public String getToastVerticalLocation() {
        return toastVerticalLocation;
    }

    public String getCurrentScreenText() {
        return currentScreenText;
    }

    public String getRelatedScreenText() {
        return relatedScreenText;
    }

    public String getDisplayTarget() {
        return displayTarget;
    }

    public Background getBackground() {
        return background;
    }

    public List<String> getDisplayScreens() {
        return displayScreens;
    }

    /**
     * Requires that "color.text" was present in the JSON; otherwise the dereference fails.
     */
    public int getTextColor() {
        return textColor.getColor();
    }

    public Font getFont() {
        return font;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    /**
     * Scans the list in order and stops at the first entry for which compareTo returns 0, which
     * means the strings are equal. An empty list gives false. displayScreens must not be null, and
     * a null argument fails as soon as there is an entry to compare.
     */
    public boolean isDisplayScreenInList(String displayScreen) {
        boolean isDisplayScreenInList = false;

        for (int i = 0; i < displayScreens.size(); i++) {
            if (displayScreens.get(i).compareTo(displayScreen) == 0 ) {
                isDisplayScreenInList = true;
                break;
            }
        }
        return isDisplayScreenInList;
    }
}
