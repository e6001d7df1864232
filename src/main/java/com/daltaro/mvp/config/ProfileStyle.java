package com.daltaro.mvp.config;

import com.daltaro.model.Background;
import com.daltaro.model.Screen;

/**
 * Look of the edit-profile screen, read from its screen: field text and hint colours, the avatar's
 * "add image" fill and stroke, the camera icon and the save text.
 */
public class ProfileStyle
{
    private final Screen.EditProfileScreen screen;

    public ProfileStyle(Screen.EditProfileScreen screen)
    {
        this.screen = screen;
    }

    public Background getBackground()
    {
        return screen.getBackground();
    }

    public int getTextColor()
    {
        return screen.getFieldEnteredTextColor();
    }

    public int getHintColor()
    {
        return screen.getTextPlaceholderColor();
    }

    public int getAvatarFillColor()
    {
        return screen.getAddImageBackgroundColor();
    }

    public int getAvatarBorderColor()
    {
        return screen.getAddImageStrokeColor();
    }

    public int getCameraIconColor()
    {
        return screen.getCameraIconUnselectedColor();
    }

    public String getSaveText()
    {
        return screen.getSaveButtonText();
    }
}
