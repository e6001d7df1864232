/*
 * Lists what the view must do: set itself up from the screen and toolbar colours, save, enable the
 * button, and report an updated password or an error.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;

/**
 * View side of the change-password screen, driven by ChangePasswordPresenter.
 */
public interface ChangePasswordView extends ComponentAwareHandler
{
    void setupView(Screen.ChangePasswordScreen screen, int toolbarColor, int toolbarTextColor, int toolbarIconTint);

    void save();

    void enableButton(boolean isEnabled);

    void onPasswordUpdated();

    void showError(Throwable throwable);
}
