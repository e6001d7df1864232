/*
 * Builds a preference screen of push notification on/off switches from a serialized
 * PushNotificationScreen passed through the fragment arguments. getFragment stores the model in
 * the arguments and onCreate inflates a base preference XML and reads the model back. onCreateView
 * then creates a PushPreferenceChangeListener presenter with the model and asks it to bind.
 * setupPreferences, the PushPreferencesView method, adds one styled category per section and one
 * switch per item to the root screen, sets each switch from the stored device preferences and
 * reports toggles to the presenter.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.creator.wassabiproductions.R;
import com.daltaro.mvp.view.PushPreferencesView;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.PushNotificationItem;
import com.daltaro.model.festival.PushNotificationSection;
import com.daltaro.presenters.PushPreferenceChangeListener;
import com.daltaro.view.FontPreferenceCategory;
import com.daltaro.view.FontSwitchPreference;

import java.util.Map;

/**
 * Notification center view for users to set their preferences
 */
public class PushNotificationFragment extends PreferenceFragment implements PushPreferencesView {

    /**
     * Argument key shared by getFragment, which writes the screen model, and onCreate, which reads
     * it back.
     */
    private static final String SCREEN = "screen";

    /**
     * Get a standard preference fragment
     * @param screen PushNotificationScreen to represent
     * @return a new fragment that represents the screen
     */
    public static PreferenceFragment getFragment(Screen.PushNotificationScreen screen) {
        PreferenceFragment fragment = new PushNotificationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        bundle.putSerializable(SCREEN, screen);
        return fragment;
    }

    /**
     * Stays null when the fragment was created without arguments; in that case no presenter is
     * made and no switches are added.
     */
    private Screen.PushNotificationScreen screen;
    /**
     * Holds the screen inflated from the base XML; setupPreferences appends every category to it.
     */
    private PreferenceScreen root;
    private PushPreferenceChangeListener presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.push_notification_prefs);
        // Read only after addPreferencesFromResource, so root is the inflated screen that later
        // categories are added to.
        root = getPreferenceScreen();

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            screen = (Screen.PushNotificationScreen) bundle.getSerializable(SCREEN);
        }
    }

    /**
     * Removes the dividers from the preference list.
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if(view != null) {
            // Assumes the preference layout contains a ListView with the standard list id; setting
            // a null divider removes the lines between rows.
            ListView list = (ListView) view.findViewById(android.R.id.list);
            list.setDivider(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so screen has already been read from the arguments
        // when this check runs.
        if(screen != null) {
            presenter = new PushPreferenceChangeListener(this, screen);
            presenter.bindPreferences();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupPreferences(Screen.PushNotificationScreen screen, DevicePreferences preferences) {
        Activity activity = getActivity();
        Map<String, Boolean> keyMap = preferences.keyMap();

        for (PushNotificationSection section : screen.getSections()) {

            // One category per section, styled with the screen's title font and title color.
            FontPreferenceCategory category = new FontPreferenceCategory(activity, screen.getTitleTextFont(), screen.getTitleTextColor().getColor());
            category.setTitle(section.getTitle().toUpperCase());
            // The key is the section title as given, while the displayed title is upper-cased.
            category.setKey(section.getTitle());
            root.addPreference(category);

            for (PushNotificationItem item : section.getItems()) {
                // Switches use the nav-item font and color, unlike the category headers.
                FontSwitchPreference preference = new FontSwitchPreference(activity, screen.getNavItemsTextFont(), screen.getNavItemsTextColor().getColor());
                preference.setTitle(item.getTitle());
                preference.setKey(item.getKey());

                // Every switch reports changes to the same presenter.
                preference.setOnPreferenceChangeListener(presenter);

                category.addPreference(preference);

                // A key with no stored value defaults to on: a missing key gives null and the
                // switch is checked, while a stored false leaves it unchecked.
                Boolean value = keyMap.get(item.getKey());
                preference.setChecked(value == null ? true : value);
            }
        }
    }

}
