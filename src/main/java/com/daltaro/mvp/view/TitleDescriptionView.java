/*
 * Declares text, visibility and font setters for a title and a description, plus a header font for
 * the title and a thumbnail URL.
 */
package com.daltaro.mvp.view;

public interface TitleDescriptionView
{
    void setTitleText(CharSequence titleText);

    /**
     * Takes visibility as an int, the same type View.setVisibility accepts.
     */
    void setTitleVisibility(int visibility);

    void setDescriptionText(CharSequence descriptionText);

    void setDescriptionVisibility(int visibility);

    void setTitleFont();

    void setDescriptionFont();

    void setTitleHeaderFont();

    void setThumbnail(String thumbnailUrl);
}
