/*
 * Shows the username setup screen as the passive view of RegistrationNamePresenter. The fragment
 * builds the views and wires input handling: each edit asks the presenter to validate, a filter
 * lowercases typed capitals, and Done submits the name. The presenter drives the screen back
 * through the UsernameSetupView methods: prompt, background, styling, spinner and error messages.
 * The keyboard is shown on resume and hidden on pause, and the presenter is stopped on destroy.
 */
package com.daltaro.fragments;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.mvp.config.StylingConfig;
import com.daltaro.mvp.view.UsernameSetupView;
import com.daltaro.model.Background;
import com.daltaro.presenters.RegistrationNamePresenter;

import java.lang.ref.WeakReference;

public final class RegistrationNameFragment extends Fragment implements UsernameSetupView
{

    private RelativeLayout rootView;
    private EditText userName;
    private TextView descriptionText;
    private ProgressBar progressBar;

    private RegistrationNamePresenter presenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The host activity is cast to RegistrationNameScreenCallbacks, so a host that does not
        // implement it fails here with a ClassCastException.
        presenter = new RegistrationNamePresenter(this, (RegistrationNameScreenCallbacks) getActivity());
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_entername_screen, container, false);

        descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        userName = (EditText) rootView.findViewById(R.id.enter_name);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Every text change, including ones rewritten by the lowercase filter, is sent to
        // presenter.isValidUsername.
        userName.addTextChangedListener(new UserNameTextWatcher(presenter));
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new LowercaseCharacterFilter();
        // setFilters replaces any filters the layout declared, so this lowercase filter is the
        // only one left.
        userName.setFilters(filters);

        applyProgressColor();

        EnterNameActionListener actionListener = new EnterNameActionListener();
        userName.setOnEditorActionListener(actionListener);

        // Called last, after every view field is assigned, so any view method invoked on this
        // fragment during start finds its views.
        presenter.start();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not just the first, so focus and the keyboard return after the
        // screen is paused.
        userName.requestFocus();
        StringUtils.showKeyboard(getActivity(), userName);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StringUtils.hideKeyboard(getActivity(), userName);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The presenter is null only if onCreateView never ran.
        if (presenter != null)
        {
            presenter.stop();
        }
    }

    @Override
    public void enableProgressSpinner()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableProgressSpinner()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setPrompt(final String prompt)
    {
        descriptionText.setText(prompt);
    }

    @Override
    public void setBackground(final Background background)
    {
        // The Background object styles the root view itself; a null background is not checked
        // here.
        background.stylizeViewBackground(rootView);
    }

    private void applyProgressColor()
    {
        // SRC_IN recolours the spinner's drawable to UIFactory.progressColor while keeping its
        // shape.
        progressBar.getIndeterminateDrawable().setColorFilter(UIFactory.progressColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void notifyInvalidUserNameFormat()
    {
        // Setting the error and requesting focus together shows the message on the field that
        // needs correcting; the other notify methods follow the same pattern.
        userName.setError("User name may contain only lowercase letters, numbers, and underscores.");
        userName.requestFocus();
    }

    @Override
    public void notifyInvalidUserNameSize()
    {
        userName.setError("User name must be between 1 to 20 characters.");
        userName.requestFocus();
    }

    @Override
    public void notifyDuplicateUserName()
    {
        String name = getResources().getString(R.string.user_exists);
        userName.setError(name);
        userName.requestFocus();
    }

    @Override
    public void setUiConfig(StylingConfig config)
    {
        // placeholder text
        UIFactory.applyTextStyle((TextView) userName, config.getInputFont(), config.getInputTextColor());
        userName.setHintTextColor(config.getInputHintColor());

        // pen color
        userName.getBackground().setColorFilter(config.getInputLineColor(), PorterDuff.Mode.SRC_ATOP);

        // description text
        UIFactory
                .applyTextStyle(descriptionText, config.getDescriptionFont(), config.getDescriptionTextColor());
    }

    public void submitName()
    {
        final String name = userName.getText().toString();
        presenter.submitUsername(name);
    }

    private class EnterNameActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                submitName();
            }

            return false;
        }
    }

    private static class UserNameTextWatcher implements TextWatcher
    {
        /**
         * Held weakly, so the text watcher on the EditText does not keep the presenter alive; once
         * the presenter is collected, edits are ignored.
         */
        private WeakReference<RegistrationNamePresenter> ref;

        private UserNameTextWatcher(RegistrationNamePresenter presenter)
        {
            this.ref = new WeakReference<>(presenter);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
            RegistrationNamePresenter presenter = ref.get();
            if (presenter != null)
            {
                // Validation runs on every keystroke; its outcome is reported through the view
                // methods above, not through this watcher.
                presenter.isValidUsername(s.toString());
            }
        }

        @Override
        public void afterTextChanged(final Editable s)
        {

        }
    }

    private static class LowercaseCharacterFilter implements InputFilter
    {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
        {
            // Scans only the inserted range start to end; the first uppercase character found
            // triggers a rewrite of that whole range.
            for (int index = start; index < end; index++)
            {
                if (Character.isUpperCase(source.charAt(index)))
                {
                    // Copies the inserted range and lowercases it: typing or pasting "Ab_1"
                    // becomes "ab_1", and the returned string replaces the inserted text.
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String result = new String(v);
                    result = result.toLowerCase();
                    return result;
                }
            }
            // Returning null tells the framework to accept the input unchanged, which happens
            // whenever no uppercase character was inserted.
            return null;
        }
    }

    /**
     * Contract that the host activity is cast to and passed to the presenter, which decides when
     * to call these.
     */
    public interface RegistrationNameScreenCallbacks
    {
        void onEnterNameComplete();

        void onEnterNameSubmitFinished();
    }
}
