/*
 * Configures the push-notification settings screen from the screen component registered for the
 * view's class. It switches the view between its enabled and disabled layouts. bindView should run
 * first, so that setEnabledState only chooses between states the view has already prepared.
 */
package com.daltaro.presenters;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.mvp.view.PushSettingsView;

public class PushNotificationPresenter
{
    private final Model model;
    private final PushSettingsView view;

    public PushNotificationPresenter(PushSettingsView view)
    {
        this.view = view;
        model = Model.getInstance();
    }

    public void bindView()
    {
        // Looks the component up by the view's runtime class and assumes it is a
        // PushNotificationScreen.
        Screen.PushNotificationScreen screen = (Screen.PushNotificationScreen) model.getComponent(view.getClass());

        view.setBackground(screen.getBackground());
        view.setupToolbar(ComponentFacade.getNavBarBackgroundColor());
        view.setupToolbarTitle(screen.getTitle(), ComponentFacade.getNavBarTextColor());
        view.setupEnabledView(screen);
        view.setupDisabledView(screen.getError());
        view.setToolbarIconColor(ComponentFacade.getNavBarIconTintColor());
    }

    public void setEnabledState(boolean isPushEnabled)
    {
        if (isPushEnabled)
        {
            view.setEnabledView();
        }
        else
        {
            view.setDisabledView();
        }
    }

    public void openAppSettings()
    {
        view.navigateAppSettings();
    }
}
