/*
 * Screen for entering and confirming a new password during a reset, using the user and device
 * tokens placed in the arguments by createAndPrepareFragment. FormValidator checks each field when
 * it loses focus and checks both again on submit. Submit is triggered by the done action on the
 * confirmation field or by the host calling submitChangePassword. A valid submit calls
 * model.resetPwd and then waits for a LOGIN event on the listener registered in create. Success
 * and failure go back to the host through ChangePasswordScreenCallbacks.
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.support.ApiException;
import com.daltaro.utils.FormValidator;

public class ResetPasswordFragment extends AbstractFragment {
    private RelativeLayout mRoot;
    private TextView mDescriptionText;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private FrameLayout mProgressContainer;
    private ChangePasswordScreenCallbacks mCallback;
    /**
     * Both tokens are read from the arguments in onAttach and passed unchanged to resetPwd.
     */
    private String mUserToken;
    private String mDeviceToken;

    /**
     * Gaining focus clears any error on that field; losing focus runs that field's check again, so
     * errors appear as the user moves between fields.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) v).setError(null);
            } else {
                switch (v.getId()) {
                    case R.id.enter_new_password:
                        checkNewPassword();
                        break;
                    // The match check belongs to the confirmation field, so its error is shown
                    // there rather than on the new-password field.
                    case R.id.confirm_new_password:
                        checkPasswordMatch();
                        break;
                }
            }
        }
    };

    private TextView.OnEditorActionListener mConfirmPasswordEditListener = new
            TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the done action submits. Returning false leaves the event unconsumed,
                    // so the system's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitChangePassword();
                    }
                    return false;
                }
            };

    /**
     * The result of resetPwd arrives as a LOGIN event on the model.
     */
    private Model.ModelListener mPasswordUpdatedListener = new Model.ModelListener() {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object data) {
            mProgressContainer.setVisibility(View.GONE);
            mCallback.onChangePasswordComplete();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t) {
            mProgressContainer.setVisibility(View.GONE);
            mCallback.onChangePasswordSubmitFinished();
            // Only ApiException failures show their server message as a toast; any other throwable
            // ends the submit without a message.
            if (t instanceof ApiException) {
                String errorMessage = ((ApiException) t).getError().getMessage();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here, so the fragment must have been created through
        // createAndPrepareFragment.
        try {
            mCallback = (ChangePasswordScreenCallbacks) activity;
            mUserToken = getArguments().getString("user_token");
            mDeviceToken = getArguments().getString("device_token");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChangePasswordScreenCallbacks");
        }
    }

    /**
     * Stores both tokens under the same keys that onAttach reads; because they live in the
     * arguments Bundle, they are restored with the fragment when it is recreated.
     */
    public static ResetPasswordFragment createAndPrepareFragment(String userToken,
                                                                 String deviceToken) {
        ResetPasswordFragment changePasswordFragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_token", userToken);
        bundle.putString("device_token", deviceToken);

        changePasswordFragment.setArguments(bundle);
        return changePasswordFragment;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // The listener stays registered from create until onDestroy.
        model.addListener(mPasswordUpdatedListener, Model.Event.LOGIN);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_changepassword_screen, container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mNewPassword = (EditText) mRoot.findViewById(R.id.enter_new_password);
        mConfirmPassword = (EditText) mRoot.findViewById(R.id.confirm_new_password);
        mProgressContainer = (FrameLayout) mRoot.findViewById(R.id.progress_container);

        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyProgressColor();

        // Focus and the soft keyboard go to the first field as soon as the screen is ready.
        mNewPassword.requestFocus();
        StringUtils.showKeyboard(getActivity(), mNewPassword);

        // The focus listeners are attached after requestFocus, so that initial focus does not run
        // the clear-error branch.
        mNewPassword.setOnFocusChangeListener(mFocusChangeListener);
        mConfirmPassword.setOnFocusChangeListener(mFocusChangeListener);

        mConfirmPassword.setOnEditorActionListener(mConfirmPasswordEditListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard opened in activityCreated when the fragment is destroyed.
        StringUtils.hideKeyboard(getActivity(), mConfirmPassword);
        model.removeListener(mPasswordUpdatedListener, Model.Event.LOGIN);
    }

    public void submitChangePassword() {
        // Short-circuit: if the new password fails, the match check is skipped and only the first
        // error is shown. Either failure calls onChangePasswordSubmitFinished at once instead of
        // waiting on the model.
        if (checkNewPassword() && checkPasswordMatch()) {
            mProgressContainer.setVisibility(View.VISIBLE);
            model.resetPwd(mNewPassword.getText().toString(), mUserToken, mDeviceToken);
        } else mCallback.onChangePasswordSubmitFinished();
    }

    /**
     * Returns true when FormValidator.validatePassword reports no error. Otherwise it shows the
     * error's string resource on the field and returns false.
     */
    private boolean checkNewPassword() {
        boolean validated = true;
        FormValidator.ValidationError error = FormValidator.validatePassword(mNewPassword,
                true);
        if (error != null) {
            validated = false;
            mNewPassword.setError(getString(error.messageResId));
        }
        return validated;
    }

    /**
     * Compares the two fields through FormValidator.validatePasswordPair and puts any error on the
     * confirmation field.
     */
    private boolean checkPasswordMatch() {
        boolean validated = true;
        FormValidator.ValidationError error = FormValidator.validatePasswordPair(mNewPassword,
                mConfirmPassword);
        if (error != null) {
            validated = false;
            mConfirmPassword.setError(getString(error.messageResId));
        }
        return validated;
    }

    /**
     * A null or blank prompt clears the description rather than keeping the layout's text.
     */
    private void applyPrompt() {
        String screenPrompt = ComponentFacade.getPrompt(screen);
        if (screenPrompt != null && !screenPrompt.trim().isEmpty()) {
            mDescriptionText.setText(screenPrompt);
        } else mDescriptionText.setText("");
    }

    private void applyBackground() {
        Background background = screen.getBackground();
        if (background != null && background instanceof Background.SolidColorBackground) {
            mRoot.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    private void applyProgressColor() {
        ProgressBar progressBar = (ProgressBar) mProgressContainer.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(UIFactory.accentColor, PorterDuff
                .Mode.SRC_IN);
    }

    /**
     * The inputs and the description share the content colour, and the hints use the placeholder
     * colour.
     */
    private void applyTextStylings() {
        int textColorHex = ComponentFacade.getColorTextContent(screen);
        mNewPassword.setTextColor(textColorHex);
        mConfirmPassword.setTextColor(textColorHex);
        mDescriptionText.setTextColor(textColorHex);

        int hintColorHex = ComponentFacade.getColorTextPlaceholder(screen);
        mNewPassword.setHintTextColor(hintColorHex);
        mConfirmPassword.setHintTextColor(hintColorHex);

        Font entriesFont = ComponentFacade.getFontLabel1(screen);
        if (entriesFont != null) {
            UIFactory.applyFont(mNewPassword, entriesFont);
            UIFactory.applyFont(mConfirmPassword, entriesFont);
        }

        Font descriptionFont = ComponentFacade.getFontHeading1(screen);
        if (descriptionFont != null) {
            UIFactory.applyFont(mDescriptionText, descriptionFont);
        }

        // SRC_ATOP tints the inputs' background drawables with the content colour, so they match
        // the text colour.
        mNewPassword.getBackground().setColorFilter(textColorHex, PorterDuff.Mode.SRC_ATOP);
        mConfirmPassword.getBackground().setColorFilter(textColorHex, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Implemented by the host activity: onChangePasswordComplete after a successful reset, and
     * onChangePasswordSubmitFinished whenever a submit ends without success.
     */
    public interface ChangePasswordScreenCallbacks {
        void onChangePasswordComplete();

        void onChangePasswordSubmitFinished();
    }
}
