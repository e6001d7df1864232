/*
 * First step of a password reset, where the user types a code that is sent together with the
 * device token passed in through createAndPrepareFragment. submitToken runs on the keyboard's done
 * action or when the host calls it. It rejects an empty code locally; otherwise it sends the code
 * with Requests.resetPwd, passing null as the second argument. resetTokenCallback then hides the
 * spinner and notifies the host. On success the trimmed code is passed to the host as the user
 * token along with the device token, the same pair that
 * ResetPasswordFragment.createAndPrepareFragment takes.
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
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.sileria.util.Utils;

public class ResetTokenFragment extends AbstractFragment {
    private RelativeLayout mRoot;
    private TextView mDescriptionText;
    private EditText mEnterCode;
    private FrameLayout mProgressContainer;
    private ResetTokenScreenCallbacks mCallback;
    /**
     * Read from the arguments in onAttach and sent with every code submission.
     */
    private String mDeviceToken;

    private TextView.OnEditorActionListener mEnterCodeEditActionListener = new
            TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitToken();
                    }
                    // Returning false leaves the event unconsumed, so the system's default
                    // handling still runs after a submit.
                    return false;
                }
            };

    private ResponseCallback<UserLogin> resetTokenCallback =
            new ResponseCallback<UserLogin>() {
                @Override
                public void onSuccess(UserLogin userLogin) {
                    mProgressContainer.setVisibility(View.GONE);
                    // The code is read again from the field instead of being saved at submit time,
                    // so the host gets whatever the field holds when the response arrives.
                    mCallback.onResetTokenComplete(mEnterCode.getText().toString().trim(), mDeviceToken);
                }

                @Override
                public void onFailure(ApiException exception) {
                    mProgressContainer.setVisibility(View.GONE);
                    mCallback.onResetTokenSubmitFinished();
                    Activity activity = getActivity();
                    // The toast saying the code is incorrect appears only when
                    // StringUtils.isNetworkError returns false for this exception.
                    if (!StringUtils.isNetworkError(exception, activity)) {
                        Toast.makeText(activity,
                                getString(R.string.msg_code_incorrect),
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * Puts the device token under the key that onAttach reads back.
     */
    public static ResetTokenFragment createAndPrepareFragment(String deviceToken) {
        ResetTokenFragment resetTokenFragment = new ResetTokenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_token", deviceToken);
        resetTokenFragment.setArguments(bundle);
        return resetTokenFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ResetTokenScreenCallbacks) activity;
            // Needs the arguments set by createAndPrepareFragment.
            mDeviceToken = getArguments().getString("device_token");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ResetTokenScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_resettoken_screen, container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mEnterCode = (EditText) mRoot.findViewById(R.id.enter_code);
        mProgressContainer = (FrameLayout) mRoot.findViewById(R.id.progress_container);

        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyProgressColor();

        mEnterCode.requestFocus();
        StringUtils.showKeyboard(getActivity(), mEnterCode);

        mEnterCode.setOnEditorActionListener(mEnterCodeEditActionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard opened in activityCreated is hidden on every pause, not only when the
        // fragment is destroyed.
        StringUtils.hideKeyboard(getActivity(), mEnterCode);
    }

    /**
     * Trims the input before checking, so a code of only spaces counts as empty and gets the
     * empty-code error.
     */
    private boolean checkToken() {
        boolean validated = true;

        String code = mEnterCode.getText().toString().trim();

        if (Utils.isEmpty(code)) {
            validated = false;
            mEnterCode.setError(getString(R.string.modreg_empty_code));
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

    private void applyTextStylings() {
        int textColorHex = ComponentFacade.getColorTextContent(screen);
        mEnterCode.setTextColor(textColorHex);
        // SRC_ATOP tints the input's background drawable with the same content colour as its text.
        mEnterCode.getBackground().setColorFilter(textColorHex, PorterDuff.Mode.SRC_ATOP);
        mDescriptionText.setTextColor(textColorHex);

        int hintColorHex = ComponentFacade.getColorTextPlaceholder(screen);
        mEnterCode.setHintTextColor(hintColorHex);

        Font descriptionFont = ComponentFacade.getFontHeading1(screen);
        if (descriptionFont != null) {
            UIFactory.applyFont(mDescriptionText, descriptionFont);
        }

        Font entriesFont = ComponentFacade.getFontLabel1(screen);
        if (entriesFont != null) {
            UIFactory.applyFont(mEnterCode, entriesFont);
        }
    }

    public void submitToken() {
        // A local failure reports onResetTokenSubmitFinished without sending a request; the
        // spinner appears only when a request is actually sent.
        if (checkToken()) {
            mProgressContainer.setVisibility(View.VISIBLE);
            Requests.resetPwd(resetTokenCallback, null, mEnterCode.getText().toString().trim(),
                    mDeviceToken);
        } else mCallback.onResetTokenSubmitFinished();
    }

    /**
     * Implemented by the host activity: onResetTokenComplete receives the accepted code and the
     * device token, and onResetTokenSubmitFinished marks a submit that ended without success.
     */
    public interface ResetTokenScreenCallbacks {
        void onResetTokenComplete(String userToken, String deviceToken);

        void onResetTokenSubmitFinished();
    }
}
