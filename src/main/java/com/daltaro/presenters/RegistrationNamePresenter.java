/*
 * Runs the username step of registration. start subscribes a weakly held listener to
 * ACCOUNT_UPDATE and styles the screen; submitUsername checks the name locally, shows a spinner
 * and asks the server whether the name is free. On success the name is put on userLogin and
 * model.updateAccount is called, and the resulting ACCOUNT_UPDATE reaches
 * RegistrationModelListener, which hides the spinner and reports completion. Rejection and failure
 * paths hide the spinner. stop removes the listener, so start must run before a submit for
 * completion to be observed.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.mvp.config.StylingConfig;
import com.daltaro.fragments.RegistrationNameFragment;
import com.daltaro.model.Background;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.mvp.view.UsernameSetupView;
import com.daltaro.net.Requests;

import java.lang.ref.WeakReference;

public class RegistrationNamePresenter {

    private UsernameSetupView view;

    private Model model;

    private RegistrationNameFragment.RegistrationNameScreenCallbacks callbacks;

    private Screen.LoginAndRegistrationScreen.RegistrationNameScreen screen;

    /**
     * Captured at construction and later changed in place when validation succeeds.
     */
    UserLogin userLogin;

    String pendingUsername;

    /**
     * Kept in a field so stop can remove the same instance that start added.
     */
    RegistrationModelListener accountListener;

    public RegistrationNamePresenter(UsernameSetupView view,
                                     RegistrationNameFragment.RegistrationNameScreenCallbacks callbacks) {
        this.view = view;
        this.callbacks = callbacks;
        model = Model.getInstance();
        accountListener = new RegistrationModelListener(this);

        // The screen config is looked up by the view's class and cast to the registration name
        // screen type.
        screen = (Screen.LoginAndRegistrationScreen.RegistrationNameScreen)
                Component.fetchAndTrackComponent(view.getClass());

        userLogin = model.getUserLogin();
    }

    public void start() {
        model.addListener(accountListener, Model.Event.ACCOUNT_UPDATE);

        applyPrompt();
        applyBackground();
        applyUiConfig();
    }

    public void stop() {
        if (model != null && accountListener != null) {
            model.removeListener(accountListener, Model.Event.ACCOUNT_UPDATE);
        }
    }

    public void submitUsername(String username) {
        // An unchanged name finishes at once with no request and no error message; an invalid name
        // finishes after isValidUsername has shown its specific error.
        if (username.equals(userLogin.getUsername()) || !isValidUsername(username)) {
            callbacks.onEnterNameSubmitFinished();
            return;
        }

        view.enableProgressSpinner();

        // The name is held until the server check succeeds, then put on userLogin so
        // updateAccount sends it.
        pendingUsername = username;

        String usernameValidityURL = ComponentFacade.getNetworkResources().getUsernameValidityURL();
        Requests.validateUsername(new UsernameValidationCallback(this), usernameValidityURL, username);
    }

    public boolean isValidUsername(String username) {
        // The size check runs first: null, empty or longer than User.MAX_USER_NAME_SIZE gives the
        // size error before the format is checked.
        if (StringUtils.isEmpty(username) || username.length() > User.MAX_USER_NAME_SIZE) {
            view.notifyInvalidUserNameSize();
            return false;
        } else if (!username.matches("[a-z0-9_]+")) {
            view.notifyInvalidUserNameFormat();
            return false;
        }

        return true;
    }

    void applyPrompt() {
        String prompt = ComponentFacade.getPrompt(screen);

        // An empty prompt leaves whatever prompt the view already shows.
        if (!StringUtils.isEmpty(prompt)) {
            view.setPrompt(prompt);
        }
    }

    void applyBackground() {
        Background background = screen.getBackground();

        view.setBackground(background);
    }

    void applyUiConfig() {
        int colorText = screen.getColorText();
        int colorTextPlaceholder = screen.getColorTextPlaceholder();
        int colorAccentSecondary = screen.getColorAccentSecondary();
        int colorTextSecondary = screen.getColorTextSecondary();
        Font fontLabel1 = screen.getFontLabel1();
        Font fontHeading1 = screen.getFontHeading1();

        // Copies six style values from the screen into one config object through chained setters
        // so the view applies them together.
        StylingConfig uiConfig = new StylingConfig();
        uiConfig.setTextColor(colorText)
                .setPlaceholderColor(colorTextPlaceholder)
                .setAccentSecondaryColor(colorAccentSecondary)
                .setSecondaryTextColor(colorTextSecondary)
                .setLabelFont(fontLabel1)
                .setHeadingFont(fontHeading1);

        view.setUiConfig(uiConfig);
    }

    /**
     * Holds the presenter weakly so the Model's listener list does not keep it alive after the
     * screen goes away.
     */
    static class RegistrationModelListener implements Model.ModelListener {

        private WeakReference<RegistrationNamePresenter> presenter;

        RegistrationModelListener(RegistrationNamePresenter registrationNamePresenter) {
            presenter = new WeakReference<>(registrationNamePresenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object result) {
            RegistrationNamePresenter viewPresenter = presenter.get();

            // Any ACCOUNT_UPDATE that arrives while registered completes the step, not only one
            // caused by submitUsername.
            if (viewPresenter != null) {
                viewPresenter.view.disableProgressSpinner();
                viewPresenter.callbacks.onEnterNameComplete();
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable cause) {
            RegistrationNamePresenter viewPresenter = presenter.get();

            // On a model failure the spinner is hidden, the caller may submit again, and the cause
            // goes to the shared handler.
            if (viewPresenter != null) {
                viewPresenter.view.disableProgressSpinner();
                viewPresenter.callbacks.onEnterNameSubmitFinished();
                StringUtils.handleError(cause);
            }
        }
    }

    /**
     * Both callbacks receive the presenter given to the constructor as an Object and cast it back.
     */
    static class UsernameValidationCallback extends RequestCallback {

        @Override
        protected void onSuccessCalled(Object result, Object presenter) {
            UsernameValidation validation = (UsernameValidation) result;
            final RegistrationNamePresenter viewPresenter = (RegistrationNamePresenter) presenter;

            handleValidation(validation, viewPresenter);
        }

        @Override
        protected void onFailureCalled(ApiException error, Object presenter) {
            RegistrationNamePresenter viewPresenter = (RegistrationNamePresenter) presenter;

            handleFailure(error, viewPresenter);
        }

        UsernameValidationCallback(RegistrationNamePresenter presenter) {
            super(presenter);
        }

        protected void handleValidation(UsernameValidation validation, RegistrationNamePresenter viewPresenter) {

            // On success the spinner stays up; it is hidden only when the model's ACCOUNT_UPDATE
            // result or failure comes back.
            if (validation.getSuccess()) {
                viewPresenter.userLogin.setUsername(viewPresenter.pendingUsername);
                viewPresenter.model.updateAccount(viewPresenter.userLogin);
            } else {
                // The server reported the name as taken.
                viewPresenter.view.notifyDuplicateUserName();
                viewPresenter.view.disableProgressSpinner();
                viewPresenter.callbacks.onEnterNameSubmitFinished();
            }
        }

        protected void handleFailure(ApiException error, RegistrationNamePresenter viewPresenter) {
            // A request error hides the spinner and reports the error, but does not call
            // onEnterNameSubmitFinished.
            viewPresenter.view.disableProgressSpinner();
            StringUtils.handleApiError(error);
        }
    }
}
