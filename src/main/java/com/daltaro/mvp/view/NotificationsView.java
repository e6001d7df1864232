/*
 * Declares a notifications screen that takes its screen config, background, toolbar title and
 * color, shows a list of Notification entries, and toggles a spinner.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;

import java.util.List;

public interface NotificationsView extends ComponentAwareHandler
{
    void setScreen(Screen.NotificationsScreen screen);

    void setBackground(Background background);

    void setupToolbar(String title, int color);

    void showNotification(List<Notification> notifications);

    void showSpinner();

    void disableSpinner();
}
