/*
 * Declares drawer and right-hand navigation calls added to everything StageComposerView requires;
 * the @Deprecated mark makes the compiler warn wherever the type is used.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;

@Deprecated
public interface NavigationDrawerView extends StageComposerView
{
    void navigateToRightNav(User user);

    void setDefaultRightNavAvatar(String url);

    void markUserVip();

    void showFTUE();

    void setupRightNavAvatar(Preview abstractCard);

    void updateNotificationBadge(int counter);

    void openDrawer();

    void closeDrawer();

    void disableTitleLogo();

    void enableTitleLogo();
}
