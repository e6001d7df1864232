/*
 * Declares a username setup screen: styling, prompt and background setters, a spinner on and off
 * pair, and three notifications for bad format, bad size and duplicate names.
 */
package com.daltaro.mvp.view;

import com.daltaro.mvp.config.StylingConfig;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;

public interface UsernameSetupView extends ComponentAwareHandler
{
    void setUiConfig(StylingConfig config);
    void setPrompt(String prompt);
    void setBackground(Background background);

    void enableProgressSpinner();
    void disableProgressSpinner();

    /**
     * The same three signatures appear in ProfileEditView, so one implementation can serve both.
     */
    void notifyInvalidUserNameFormat();
    void notifyInvalidUserNameSize();
    void notifyDuplicateUserName();
}
