/*
 * Drives the email-and-password login screen: it styles the fields and prompt from the inherited
 * screen, pre-fills a saved email, and turns a Done action on the password field into a login
 * attempt. onAttach captures the host as RegistrationLoginCallback, createView finds the views,
 * and activityCreated wires focus handling, error watchers and styling. submitEmailPassword
 * validates both fields, starts model.login, and passes the returned Cancelable to the host, or
 * tells the host that the input was invalid.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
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
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.support.EmailFocusHandler;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.FieldErrorWatcher;
import com.sileria.android.Resource;

public class RegistrationLoginFragment extends AbstractFragment
{
    private RelativeLayout mRoot;

    private TextView mDescriptionText ;

    private EditText mEmail;
    private EditText mPassword;

    private TextView mForgotPasswordPrompt;

    /**
     * Host activity cast in onAttach; receives the login start, invalid submissions and the
     * forgot-password tap.
     */
    private RegistrationLoginCallback mCallback;

    /**
     * A single handler is shared by both fields, and prePopulateEmail also calls its listener
     * directly.
     */
    private EmailFocusHandler mFocusChangeListener = new EmailFocusHandler();

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mCallback = (RegistrationLoginCallback) activity;
        }
        catch (final ClassCastException e)
        {
            // A host that does not implement RegistrationLoginCallback fails here with a message
            // naming the activity.
            throw new ClassCastException(activity.toString() + " must implement EmailPasswordScreenCallbacks");
        }
    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_login_screen, container, false);

        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);

        mEmail = (EditText) mRoot.findViewById(R.id.enter_email);
        mPassword = (EditText) mRoot.findViewById(R.id.enter_password);
        mForgotPasswordPrompt = (TextView) mRoot.findViewById(R.id.forgot_password_prompt);

        return mRoot;
    }

    @Override
    protected void activityCreated(final Bundle savedInstanceState)
    {
        // Set up with both fields before prePopulateEmail uses its listener.
        mFocusChangeListener.setupFocusListener(mEmail, mPassword, getResources());

        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyLinkifiedForgotPasswordPrompt();
        // Runs before the focus listeners are attached just below, so the focus change it requests
        // does not reach them on its own; prePopulateEmail invokes the listener by hand to
        // compensate.
        prePopulateEmail();

        mEmail.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());
        mPassword.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());
        mEmail.addTextChangedListener(new FieldErrorWatcher(mEmail));
        mPassword.addTextChangedListener(new FieldErrorWatcher(mPassword));
        mPassword.setOnEditorActionListener(mPasswordEditActionListener);

        // This runs after applyTextStylings, so the default text colour here replaces the
        // secondary accent filter applied to both underlines there.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Hides the keyboard, which prePopulateEmail opened, when the fragment goes away.
        StringUtils.hideKeyboard(getActivity(), mPassword);
    }

    public void submitEmailPassword()
    {
        // The && short-circuits, so the password is validated only once the email passes.
        if (StringUtils.isValidEmail(mEmail, getResources()) && StringUtils.isValidPassword(mPassword, getResources()))
        {
            // The keyboard is hidden only after the login call returns its Cancelable, and the
            // host receives that handle so it can cancel the login in progress.
            final Cancelable cancelable = model.login(mEmail.getText().toString(), mPassword.getText().toString());
            StringUtils.hideKeyboard(getActivity(), mPassword);
            mCallback.onLoginStarted(cancelable);
        }
        else
        {
            // The host is told about invalid input without any login being started.
            mCallback.onLoginSubmitInvalid();
        }
    }

    private void applyPrompt()
    {
        final String prompt = ComponentFacade.getPrompt(screen);

        // Both null and blank prompts clear the description instead of leaving the layout's own
        // text.
        if (prompt != null && !prompt.trim().isEmpty())
        {
            mDescriptionText.setText(prompt);
        }
        else
        {
            mDescriptionText.setText("");
        }
    }

    private void prePopulateEmail()
    {
        final String email = StringUtils.getSavedEmail(getActivity());
        if (email != null)
        {
            mEmail.setText(email);
            mPassword.requestFocus();
            // Calls the focus listener by hand because the listener is not yet attached when this
            // runs from activityCreated.
            mFocusChangeListener.getFocusListener().onFocusChange(mPassword, true);
            StringUtils.showKeyboard(getActivity(), mPassword);
        }
        else
        {
            // With no saved email, focus and the keyboard go to the email field.
            mEmail.requestFocus();
            StringUtils.showKeyboard(getActivity(), mEmail);
        }
    }

    private void applyBackground()
    {
        final Background background = screen.getBackground();

        if (background != null)
        {
            // Only a solid-colour background is applied; null or any other Background type leaves
            // the layout's background unchanged.
            if (background instanceof Background.SolidColorBackground)
            {
                final int backgroundColor = ((Background.SolidColorBackground) background).getColor();
                mRoot.setBackgroundColor(backgroundColor);
            }
        }
    }

    private void applyTextStylings()
    {
        final int textColorContent = ComponentFacade.getColorTextContent(screen);

        mEmail.setTextColor(textColorContent);
        mPassword.setTextColor(textColorContent);

        final int textColorPlaceholder = ComponentFacade.getColorTextPlaceholder(screen);

        mEmail.setHintTextColor(textColorPlaceholder);
        mPassword.setHintTextColor(textColorPlaceholder);

        final Font label1Font = ComponentFacade.getFontLabel1(screen);
        if (label1Font != null)
        {
            UIFactory.applyFont(mEmail, label1Font);
            UIFactory.applyFont(mPassword, label1Font);
        }

        final int accentSecondaryColor = ComponentFacade.getColorAccentSecondary(screen);
        mEmail.getBackground().setColorFilter(accentSecondaryColor, PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(accentSecondaryColor, PorterDuff.Mode.SRC_ATOP);

        final int textColor = ComponentFacade.getColorText(screen);
        mDescriptionText.setTextColor(textColor);

        final Font heading1Font = ComponentFacade.getFontHeading1(screen);
        if (heading1Font != null)
        {
            UIFactory.applyFont(mDescriptionText, heading1Font);
        }

        mForgotPasswordPrompt.setTextColor(textColorContent);
        mForgotPasswordPrompt.setLinkTextColor(textColorContent);
        // The pressed-link highlight uses the same secondary accent as the field underlines.
        mForgotPasswordPrompt.setHighlightColor(ComponentFacade.getColorAccentSecondary(screen));

        final Font paragraphFont = ComponentFacade.getFontParagraph(screen);
        if (paragraphFont != null)
        {
            UIFactory.applyFont(mForgotPasswordPrompt, paragraphFont);
        }
    }

    private void applyLinkifiedForgotPasswordPrompt()
    {
        final String resetHere = getResources().getString(R.string.reset_here);
        // The "reset here" text is formatted into the sentence and then located by indexOf, so it
        // must appear verbatim in the formatted string.
        final String forgotMyPassword = Resource.getString(R.string.forgot_password_x, resetHere);

        final SpannableString spannableString = new SpannableString(forgotMyPassword);

        // The span runs from the first match up to match plus length, end exclusive; for a match
        // at 16 with length 10 that is 16 up to 26.
        final int resetIndex = forgotMyPassword.indexOf(resetHere);
        final int descriptionPrefixNextIndex = resetIndex + resetHere.length();

        spannableString.setSpan(
                new ClickableSpan()
                {
                    @Override
                    public void onClick(final View widget)
                    {
                        mCallback.onForgotPasswordLinkClicked();
                    }
                },
                resetIndex,
                descriptionPrefixNextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new UnderlineSpan(),
                resetIndex,
                descriptionPrefixNextIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mForgotPasswordPrompt.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        mForgotPasswordPrompt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TextView.OnEditorActionListener mPasswordEditActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
        {
            // Only the Done action submits; other IME actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                submitEmailPassword();
            }

            // Returning false leaves the action unconsumed, so the framework's default handling
            // still runs after submit.
            return false;
        }
    };


    /**
     * Contract the host activity must implement; onLoginStarted hands over the in-progress login
     * so the host can cancel it.
     */
    public interface RegistrationLoginCallback
    {
        void onLoginSubmitInvalid();

        void onForgotPasswordLinkClicked();

        void onLoginStarted(final Cancelable inProgressLogin);
    }
}
