package com.daltaro.mvp.config;

import com.daltaro.model.Font;

/**
 * Colours and fonts of the username setup screen: the input field takes the main text colour,
 * placeholder colour, secondary accent (its underline) and heading font; the description below it
 * takes the secondary text colour and label font.
 */
public class StylingConfig
{
    private int inputTextColor;
    private int inputHintColor;
    private int inputLineColor;
    private int descriptionTextColor;
    private Font descriptionFont;
    private Font inputFont;

    public StylingConfig setTextColor(int textColor)
    {
        inputTextColor = textColor;
        return this;
    }

    public StylingConfig setPlaceholderColor(int placeholderColor)
    {
        inputHintColor = placeholderColor;
        return this;
    }

    public StylingConfig setAccentSecondaryColor(int accentSecondaryColor)
    {
        inputLineColor = accentSecondaryColor;
        return this;
    }

    public StylingConfig setSecondaryTextColor(int secondaryTextColor)
    {
        descriptionTextColor = secondaryTextColor;
        return this;
    }

    public StylingConfig setLabelFont(Font labelFont)
    {
        descriptionFont = labelFont;
        return this;
    }

    public StylingConfig setHeadingFont(Font headingFont)
    {
        inputFont = headingFont;
        return this;
    }

    public int getInputTextColor()
    {
        return inputTextColor;
    }

    public int getInputHintColor()
    {
        return inputHintColor;
    }

    public int getInputLineColor()
    {
        return inputLineColor;
    }

    public int getDescriptionTextColor()
    {
        return descriptionTextColor;
    }

    public Font getDescriptionFont()
    {
        return descriptionFont;
    }

    public Font getInputFont()
    {
        return inputFont;
    }
}
