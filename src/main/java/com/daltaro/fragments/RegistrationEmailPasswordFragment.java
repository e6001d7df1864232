/*
 * Runs the email and password step of sign-up and styles it from the inherited screen model.
 * onAttach requires the host activity to implement EmailPasswordScreenCallbacks, and createView
 * inflates the layout and finds the fields. activityCreated sets up the focus handler, applies the
 * prompt, background and text styling, prefills a saved email, and then attaches the listeners.
 * submitEmailPassword runs from the keyboard's done action or from outside. It validates both
 * fields, then either starts registration through the inherited model and hands the Cancelable to
 * the host, or reports invalid input.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.support.EmailFocusHandler;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.festival.User;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.FieldErrorWatcher;

public class RegistrationEmailPasswordFragment extends AbstractFragment {
    /**
     * Callbacks the host activity implements for the email/password sign-up screen.
     */
    public interface EmailPasswordScreenCallbacks {
        /**
         * Called once the registration request has been started.
         * @param registrationCancelable cancelable for the registration request
         */
        void onSignUpWithEmailStarted(Cancelable registrationCancelable);

        /**
         * Called when the entered email or password is invalid.
         */
        void onSignUpWithEmailSubmitInvalid();
    }

    private RelativeLayout mRoot;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mDescriptionText;
    /**
     * A single handler serves both fields, and prePopulateEmail also invokes its listener
     * directly.
     */
    private EmailFocusHandler mFocusChangeListener = new EmailFocusHandler();

    private EmailPasswordScreenCallbacks mCallback;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so a host without the callbacks fails early with a
            // clearer message than a plain cast error.
            mCallback = (EmailPasswordScreenCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EmailPasswordScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_emailpassword_screen, container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mEmail = (EditText) mRoot.findViewById(R.id.enter_email);
        mPassword = (EditText) mRoot.findViewById(R.id.enter_password);
        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Must run before prePopulateEmail, which calls this listener, and before the listener is
        // attached to the fields.
        mFocusChangeListener.setupFocusListener(mEmail, mPassword, getResources());
        applyPrompt();
        applyBackground();
        applyTextStylings();
        // Runs before the focus listeners are attached, so the requestFocus calls inside it do not
        // notify the handler.
        prePopulateEmail();

        mEmail.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());
        mPassword.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());

        mEmail.addTextChangedListener(new FieldErrorWatcher(mEmail));
        mPassword.addTextChangedListener(new FieldErrorWatcher(mPassword));

        //Tapping the "done" button submits
        mPassword.setOnEditorActionListener(mPasswordEditActionListener);

        // Runs after applyTextStylings, so this default tint replaces the accent tint set there.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor),
                PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard that prePopulateEmail showed.
        StringUtils.hideKeyboard(getActivity(), mPassword);
    }

    /**
     * Validates the entered fields and registers the user, or reports invalid input.
     */
    public void submitEmailPassword() {
        // Both checks must pass; because && short-circuits, the password is not validated when the
        // email is invalid.
        if (StringUtils.isValidEmail(mEmail, getResources()) && StringUtils.isValidPassword(mPassword, getResources())) {
            User user = new User();
            user.setEmail(mEmail.getText().toString());
            user.setPassword(mPassword.getText().toString());
            // The Cancelable returned by the model is handed to the host so that it can cancel the
            // request.
            Cancelable registerCancelable = model.register(user);

            StringUtils.hideKeyboard(getActivity(), mPassword);
            mCallback.onSignUpWithEmailStarted(registerCancelable);
        } else {
            mCallback.onSignUpWithEmailSubmitInvalid();
        }
    }

    private void applyPrompt() {
        String prompt = ComponentFacade.getPrompt(this.screen);

        // A null or whitespace-only prompt leaves the description empty.
        if (prompt != null && !prompt.trim().isEmpty()) {
            mDescriptionText.setText(prompt);
        } else {
            mDescriptionText.setText("");
        }
    }

    private void prePopulateEmail() {
        String savedEmail = StringUtils.getSavedEmail(getActivity());
        // With a saved email the cursor moves to the password field. Since the focus listeners are
        // not attached yet, the handler's listener is called by hand to show the focused state.
        if (savedEmail != null) {
            mEmail.setText(savedEmail);
            mPassword.requestFocus();
            mFocusChangeListener.getFocusListener().onFocusChange(mPassword, true);
            StringUtils.showKeyboard(getActivity(), mPassword);
        } else {
            mEmail.requestFocus();
            StringUtils.showKeyboard(getActivity(), mEmail);
        }
    }

    /**
     * Apply the solid color background
     */
    private void applyBackground() {
        Background background = screen.getBackground();

        // Only a solid-color background is applied; other background types, or none, leave the
        // layout's own background in place.
        if (background != null && background instanceof Background.SolidColorBackground) {
            mRoot.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    private void applyTextStylings() {
        int colorTextContent = ComponentFacade.getColorTextContent(this.screen);
        mEmail.setTextColor(colorTextContent);
        mPassword.setTextColor(colorTextContent);

        int colorTextPlaceholder = ComponentFacade.getColorTextPlaceholder(this.screen);
        mEmail.setHintTextColor(colorTextPlaceholder);
        mPassword.setHintTextColor(colorTextPlaceholder);

        Font fontLabel1 = ComponentFacade.getFontLabel1(this.screen);
        // Fonts are optional; a null font keeps the fields' default typeface.
        if (fontLabel1 != null) {
            UIFactory.applyFont(mEmail, fontLabel1);
            UIFactory.applyFont(mPassword, fontLabel1);
        }

        int colorAccentSecondary = ComponentFacade.getColorAccentSecondary(this.screen);
        mEmail.getBackground().setColorFilter(colorAccentSecondary, PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(colorAccentSecondary, PorterDuff.Mode.SRC_ATOP);

        int colorText = ComponentFacade.getColorText(this.screen);
        mDescriptionText.setTextColor(colorText);

        Font fontHeading1 = ComponentFacade.getFontHeading1(this.screen);
        if (fontHeading1 != null) {
            UIFactory.applyFont(mDescriptionText, fontHeading1);
        }
    }

    //Submits when the "done" action is triggered
    private TextView.OnEditorActionListener mPasswordEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action submits; other editor actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitEmailPassword();
            }
            // Returning false leaves the action unconsumed, so the system's default handling still
            // runs.
            return false;
        }
    };
}
