/*
 * Drives the push-notification settings screen, with PushNotificationPresenter deciding what to
 * show and calling back through the PushSettingsView methods here. createPage inflates the layout,
 * caches the root view and toolbar, creates the notification manager and the presenter, then binds
 * the presenter. Every onResume reports the system-level notification permission to the presenter,
 * so a change made in system settings shows up on return. The screen swaps between a container
 * holding PushNotificationFragment and a disabled panel whose button leads, through the presenter,
 * to the system app-details page.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.fragments.PushNotificationFragment;
import com.daltaro.mvp.view.PushSettingsView;
import com.daltaro.model.Background;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.PushNotificationError;
import com.daltaro.presenters.PushNotificationPresenter;

public class PushNotificationActivity extends BaseActivity implements PushSettingsView
{
    /**
     * Scheme for the URI built in navigateAppSettings: Uri.fromParts with this scheme and the
     * package name gives "package:<name>", which ACTION_APPLICATION_DETAILS_SETTINGS uses to pick
     * the app.
     */
    private static final String PACKAGE = "package";

    private PushNotificationPresenter presenter;
    private NotificationManagerCompat manager;
    private View rootView;
    private Toolbar toolbar;

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_push_notification);

        rootView = findViewById(R.id.push_notification_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The manager is assigned before the presenter, so whenever onResume finds a non-null
        // presenter the manager is ready as well.
        manager = NotificationManagerCompat.from(this);
        presenter = new PushNotificationPresenter(this);
        presenter.bindView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Guards against onResume running before createPage has created the presenter.
        if (presenter != null)
        {
            // Read fresh on every resume so the screen follows a permission change made while the
            // user was away, such as in the settings page opened by navigateAppSettings.
            presenter.setEnabledState(manager.areNotificationsEnabled());
        }
    }

    @Override
    public void setupToolbar(int foregroundColor)
    {
        // The back arrow behaves like the hardware back button, and the colour passed in becomes
        // the toolbar's background.
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onBackPressed();
            }
        });

        toolbar.setBackgroundColor(foregroundColor);
    }

    @Override
    public void setupToolbarTitle(final String title, final int titleColor)
    {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(titleColor);
    }

    @Override
    public void setupEnabledView(final Screen.PushNotificationScreen screen)
    {
        // This uses add, not replace. A fragment already in the container, restored when the
        // activity is recreated, is kept instead of stacking another over it.
        if (getFragmentManager().findFragmentById(R.id.push_notification_enabled) == null)
        {
            getFragmentManager().beginTransaction()
                    .add(R.id.push_notification_enabled, PushNotificationFragment.getFragment(screen))
                    .commit();
        }
    }

    @Override
    public void setupDisabledView(final PushNotificationError disabledMessage)
    {
        // Only fills in the disabled panel's text, fonts and colours from the error model; whether
        // the panel is visible is decided separately by setEnabledView and setDisabledView.
        final ButtonColor button = disabledMessage.getButton();
        final LinearLayout disabledView = (LinearLayout) rootView.findViewById(R.id.notification_disabled_view);
        final TextView messageTextView = (TextView) disabledView.findViewById(R.id.notification_disabled_text);
        messageTextView.setText(disabledMessage.getMessage());
        UIFactory.setFontAndColor(messageTextView, disabledMessage.getTextFont(), disabledMessage.getTextColor().getColor());

        final Button termsWarningButton = (Button) disabledView.findViewById(R.id.notification_disabled_btn);
        termsWarningButton.setText(button.getText());
        termsWarningButton.setBackgroundColor(button.getBackgroundColor());
        UIFactory.setFontAndColor(termsWarningButton, button.getTextFont(), button.getForegroundColor());
    }

    /**
     * The two containers are exclusive: each of these methods hides one and shows the other, so
     * exactly one is visible after either call.
     */
    @Override
    public void setEnabledView()
    {
        ((LinearLayout) rootView.findViewById(R.id.notification_disabled_view)).setVisibility(View.GONE);
        ((FrameLayout) rootView.findViewById(R.id.push_notification_enabled)).setVisibility(View.VISIBLE);
    }

    @Override
    public void setDisabledView()
    {
        ((FrameLayout) rootView.findViewById(R.id.push_notification_enabled)).setVisibility(View.GONE);
        ((LinearLayout) rootView.findViewById(R.id.notification_disabled_view)).setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackground(final Background background)
    {
        background.stylizeViewBackground(rootView);
    }

    @Override
    public void setToolbarIconColor(final int iconColor)
    {
        UIFactory.tintToolbarIcons(toolbar, iconColor);
    }

    @Override
    public void navigateAppSettings()
    {
        // Opens the system details page for this app's own package, where notifications can be
        // switched back on; onResume then passes the new state to the presenter.
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts(PACKAGE, getApplicationContext().getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Has the public void (View) signature that an XML android:onClick handler needs; the view is
     * ignored and the decision is left to the presenter.
     */
    public void settingsClick(View view)
    {
        presenter.openAppSettings();
    }
}
