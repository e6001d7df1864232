package com.daltaro.mvp.viewmodel;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.ListMenu;

/**
 * Side-nav styles by role, taken from the list menu's theme: section headers, creator and menu
 * rows, and the hashtag / chat-room rows with their selection colour.
 */
public class SideNavViewModel
{
    private final ListMenu sideNav;

    public SideNavViewModel(ListMenu sideNav)
    {
        this.sideNav = sideNav;
    }

    public Background getBackground()
    {
        return sideNav.getBackground();
    }

    public Font getHeaderStyle()
    {
        return sideNav.getFontLabel1();
    }

    public int getHeaderColor()
    {
        return sideNav.getColorTextSecondary();
    }

    /**
     * Creator and community menu rows.
     */
    public Font getItemStyle()
    {
        return sideNav.getFontHeading2();
    }

    public int getCreatorColor()
    {
        return sideNav.getColorText();
    }

    /**
     * Background of the selected community menu row.
     */
    public int getMenuColor()
    {
        return sideNav.getColorAccent();
    }

    /**
     * Hashtag and chat-room rows.
     */
    public Font getItemStyle2()
    {
        return sideNav.getFontLabel2();
    }

    public int getHashtagPrimaryColor()
    {
        return sideNav.getColorLink();
    }

    /**
     * Background of the selected hashtag or chat-room row.
     */
    public int getHashtagSecondaryColor()
    {
        return sideNav.getColorAccentSecondary();
    }
}
