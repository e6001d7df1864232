/*
 * A password reset dialog laid out as two pages in a `ViewFlipper`. Page 0 asks for the emailed
 * code and can resend the email. Pressing Done there checks the code through `Requests.resetPwd`
 * with a null password. On success the flipper moves to page 1, which holds the inherited password
 * form. There `submit` validates the two passwords and calls `Model.resetPwd` with the new
 * password, the code and the device token. The device token and email come from the arguments set
 * in `showForgotPwdFrag`.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.FormValidator;
import com.sileria.android.Resource;
import com.sileria.android.Tools;

public class ForgotPwdFragment extends AbstractLoginFragment implements TextView.OnEditorActionListener {
    private ViewFlipper flipper;
    private EditText code;

    public static void showForgotPwdFrag(Activity parent, String deviceToken, String email) {
        FragmentManager fragmentManager = parent.getFragmentManager();
        DialogFragment previousFragment = (DialogFragment) fragmentManager.findFragmentByTag(StringUtils.DIALOG_TAG);
        // Dialogs share `StringUtils.DIALOG_TAG`, so any added dialog under that tag blocks this
        // one. A fragment that is found but not added does not block it.
        if (previousFragment == null || !previousFragment.isAdded()) {
            Bundle data = new Bundle();
            data.putString("device_token", deviceToken);
            data.putString("email", email);
            DialogFragment dialogFragment = new ForgotPwdFragment();
            dialogFragment.setArguments(data);
            dialogFragment.show(fragmentManager, StringUtils.DIALOG_TAG);
        }
    }

    @Override
    protected void createContent() {
        // The page order matters: `showNext` in `ResetPwdCallback` expects the code page at index
        // 0 and the password form at index 1.
        flipper = new ViewFlipper(activity);
        flipper.addView(createCodeView());
        flipper.addView(createFields(false, true));
        // Relabels the shared login form for the new-password step.
        password.setHint(R.string.new_password);
        submit.setText(R.string.update);
        // A height of 0 with weight 1 makes the flipper fill the space left in `mainLayout`.
        mainLayout.addView(flipper, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    private ViewGroup createCodeView() {
        LinearLayout linearLayout = new LinearLayout(activity);
        Toolbar toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.toolbar, linearLayout, false);
        UIFactory.setupToolbar(toolbar,
                (TextView) toolbar.findViewById(R.id.topbar_title),
                getResources().getString(R.string.login), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                }
        );

        // This invisible view takes the first focus, so the code field is not focused when the
        // page opens; it is added at 0×0 below.
        View dummyView = mTools.newView();
        dummyView.setFocusable(true);
        dummyView.setFocusableInTouchMode(true);
        dummyView.requestFocus();

        TextView headerTextView = UIFactory.createTextView(R.string.thanks, UIFactory.headerStyle, Color.BLACK, mTools);
        headerTextView.setPadding(0, UIFactory.contentPadding, 0, 0);

        TextView enterCodeTextView = UIFactory.createTextView(R.string.msg_email_sent, UIFactory.bodyStyle, Color.BLACK, mTools);
        enterCodeTextView.setPadding(UIFactory.contentPadding, UIFactory.textPadding, UIFactory.contentPadding, UIFactory.textPadding);

        code = UIFactory.createEditText(R.string.enter_code, mTools);
        code.setImeOptions(EditorInfo.IME_ACTION_DONE);
        code.setInputType(code.getInputType() | 0x80000);
        // With `IME_ACTION_DONE` set above, the keyboard's Done key reaches `onEditorAction`.
        code.setOnEditorActionListener(this);

        TextView resendEmailTextView = UIFactory.createTextView(R.string.resend_email, UIFactory.linkStyle, UIFactory.linkColor, mTools);
        resendEmailTextView.setPadding(0, UIFactory.contentPadding, 0, 0);
        resendEmailTextView.setPaintFlags(resendEmailTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });

        LinearLayout.LayoutParams params = Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UIFactory.contentPadding, 0, UIFactory.contentPadding, 0);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout.addView(toolbar);
        linearLayout.addView(dummyView, 0, 0);
        linearLayout.addView(headerTextView);
        linearLayout.addView(enterCodeTextView);
        linearLayout.addView(createEditContainer(code), params);
        linearLayout.addView(resendEmailTextView);
        return linearLayout;
    }

    private String getDeviceToken() {
        Bundle extras = getArguments();
        // Returns null when the fragment has no arguments; `getResetEmail` does the same.
        return extras != null ? extras.getString("device_token") : null;
    }

    private String getResetEmail() {
        Bundle extras = getArguments();
        return extras != null ? extras.getString("email") : null;
    }

    /**
     * The progress wheel is shown here, and this fragment is passed as the first argument to the
     * request.
     */
    private void resend() {
        progressWheel.setVisibility(View.VISIBLE);
        Requests.forgotPwd(this, getResetEmail());
    }

    @Override
    public void submit() {
        FormValidator.ValidationError validationError;
        // When offline, the error carries no view and only the toast message. Online, a mismatched
        // pair gets an error from `validatePasswordPair` and is reported the same way.
        if (Toolkit.isNetworkOnline()) {
            validationError = FormValidator.validatePasswordPair(password, confirmPassword);
            if (null == validationError) {
                progressWheel.setVisibility(View.VISIBLE);

                String passwordString = password.getText().toString();
                // Disabled until `onModelFailure` turns it back on, so one tap cannot send the
                // reset twice while the request runs.
                submit.setEnabled(false);
                // The account type is set to "default" before the reset request starts.
                Toolkit.getInstance().getSettings().setAccountType("default");
                Model.getInstance().resetPwd(passwordString, code.getText().toString(), getDeviceToken());
            }
        } else {
            validationError = new FormValidator.ValidationError(null, R.string.internet_not_connected);
        }
        if (null != validationError) {
            UIFactory.showToast(activity, Resource.getString(validationError.messageResId));
            validationError.focusView();
        }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable throwable) {
        submit.setEnabled(true);
        super.onModelFailure(model, event, throwable);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action sends a check, and the password is null because this step only
        // verifies the code. Returning false leaves the editor's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            progressWheel.setVisibility(View.VISIBLE);
            Requests.resetPwd(new ResetPwdCallback(this), null, code.getText().toString(), getDeviceToken());
        }
        return false;
    }

    /**
     * Static and tied to the fragment through `RequestCallback`, which passes the fragment in as
     * `context` on each callback.
     */
    private static class ResetPwdCallback extends RequestCallback<UserLogin, ForgotPwdFragment> {
        public ResetPwdCallback(ForgotPwdFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccessCalled(UserLogin response, ForgotPwdFragment context) {
            context.progressWheel.setVisibility(View.GONE);
            // Moves from the code page to the password form, then focuses the view with id `focus`
            // inside that page.
            context.flipper.showNext();
            context.flipper.getCurrentView().findViewById(R.id.focus).requestFocus();
        }

        @Override
        public void onFailureCalled(ApiException apiException, ForgotPwdFragment context) {
            // On failure the dialog stays on the code page, shows an alert and passes the error to
            // `StringUtils.handleError`.
            context.progressWheel.setVisibility(View.GONE);
            UIFactory.showAlert(context.activity, R.string.cannot_verify_account, R.string.msg_code_incorrect, context.mTools);
            StringUtils.handleError(apiException);
        }
    }
}
