package com.daltaro.mvp.config;

import com.daltaro.model.Background;
import com.daltaro.model.Screen;

/**
 * Look of the profile screen, read from its forum profile screen: the page background and the
 * user and creator card appearances.
 */
public class ProfileActivityUIConfigProvider
{
    private final Screen.ForumProfileScreen screen;

    public ProfileActivityUIConfigProvider(Screen.ForumProfileScreen screen)
    {
        this.screen = screen;
    }

    /**
     * The background of the profile page.
     */
    public Background getUIConfig()
    {
        return screen.getBackground();
    }

    public Screen.ForumProfileScreen.UserAppearance getUserAppearance()
    {
        return screen.getUserAppearance();
    }

    public Screen.ForumProfileScreen.CreatorAppearance getCreatorAppearance()
    {
        return screen.getCreatorAppearance();
    }
}
