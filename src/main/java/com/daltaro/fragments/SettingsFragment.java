/*
 * Deprecated container whose view is a FrameLayout given the settings id, into which a
 * PreferencesFragment is added through the child fragment manager.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.creator.wassabiproductions.R;

@Deprecated
public class SettingsFragment extends AbstractFragment {
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();

        FrameLayout settings = new FrameLayout(activity);
        settings.setId(R.id.settings);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The add is skipped when the child manager already has a fragment in that container, for
        // example after state restoration, so PreferencesFragment is never added twice.
        if (fragmentManager.findFragmentById(settings.getId()) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            PreferencesFragment fragment = new PreferencesFragment();
            fragmentTransaction.add(settings.getId(), fragment);
            fragmentTransaction.commit();
        }
        return settings;
    }
}
