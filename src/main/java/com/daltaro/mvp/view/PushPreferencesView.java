/*
 * Declares one setup call taking both the push notification screen config and the
 * DevicePreferences, beside what ComponentAwareHandler requires.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.Screen;

public interface PushPreferencesView extends ComponentAwareHandler
{
    void setupPreferences(Screen.PushNotificationScreen pushNotificationsScreen, DevicePreferences devicePreferences);
}
