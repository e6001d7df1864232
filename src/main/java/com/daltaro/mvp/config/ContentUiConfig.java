/*
 * Copies the title, navigation bar appearance and background out of an upvoted-posts screen once,
 * at construction, and hands them out unchanged.
 */
package com.daltaro.mvp.config;

import com.daltaro.model.Background;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;

/**
 * Look of the upvoted-posts screen: title, navigation bar and background, read from its screen.
 */
public class ContentUiConfig
{
    private final String title;
    private final Scaffold.NavigationBarAppearance navigationBarAppearance;
    private final Background background;

    /**
     * The screen must be non-null. Values are read only here, so later changes to the screen are
     * not seen.
     */
    public ContentUiConfig(Screen.UpvotedPostsScreen screen)
    {
        title = screen.getTitle();
        navigationBarAppearance = screen.getNavigationBarAppearance();
        background = screen.getBackground();
    }

    public String getTitle()
    {
        return title;
    }

    public Scaffold.NavigationBarAppearance getNavigationBarAppearance()
    {
        return navigationBarAppearance;
    }

    public Background getBackground()
    {
        return background;
    }
}
