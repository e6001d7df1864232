/*
 * View contract for push notification settings. It sets the background and toolbar, builds either
 * an enabled view from a screen or a disabled view from an error, switches between those states,
 * and can open the app's system settings.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.PushNotificationError;

public interface PushSettingsView extends ComponentAwareHandler {

    void setBackground(Background background);

    void setToolbarIconColor(int color);

    void setupToolbar(int resId);

    void setupDisabledView(PushNotificationError error);

    void setupEnabledView(Screen.PushNotificationScreen screen);

    void setupToolbarTitle(String title, int foregroundColor);

    void setEnabledView();

    void setDisabledView();

    void onBackPressed();

    void navigateAppSettings();
}
