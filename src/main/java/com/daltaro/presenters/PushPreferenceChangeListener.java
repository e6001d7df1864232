/*
 * Fills the push preference screen from the model's stored device preferences and writes each
 * boolean switch change back to the model.
 */
package com.daltaro.presenters;

import android.preference.Preference;

import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.mvp.view.PushPreferencesView;
import com.daltaro.net.DevicePreferencesRequest;

public class PushPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{

    private final PushPreferencesView view;
    private final Model model;
    private Screen.PushNotificationScreen screen;

    public PushPreferenceChangeListener(PushPreferencesView view, Screen.PushNotificationScreen screen)
    {
        this.view = view;
        this.screen = screen;
        model = Model.getInstance();
    }

    public void bindPreferences()
    {
        view.setupPreferences(screen, model.getDevicePreferences());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean isPreferenceEnabled;
        if (newValue instanceof Boolean)
        {
            // The preference key must be the exact name of a DevicePreferencesRequest.Type
            // constant, or valueOf throws IllegalArgumentException. Returning true accepts a
            // boolean change; other value types are rejected without touching the model.
            model.updatePreference(DevicePreferencesRequest.Type.valueOf(preference.getKey()), (Boolean) newValue);
            isPreferenceEnabled = true;
        }
        else
        {
            isPreferenceEnabled = false;
        }

        return isPreferenceEnabled;
    }
}
