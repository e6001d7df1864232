/*
 * Builds one focus change listener that checks the email and password fields as focus moves. It
 * dispatches on the view id, so the same listener can be attached to both fields.
 * setupFocusListener must run before getFocusListener, which returns null until then.
 */
package com.daltaro.support;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;

public class EmailFocusHandler {

    private View.OnFocusChangeListener focusListener;

    public View.OnFocusChangeListener getFocusListener() {
        return focusListener;
    }

    public void setupFocusListener(final EditText emailField, final EditText passwordField, final Resources resources) {
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    switch (v.getId()) {
                        case R.id.enter_email:
                            // The email is checked only when the field loses focus, and an empty
                            // field is skipped.
                            if (!hasFocus) {
                                if (emailField.getText().length() != 0) {
                                    StringUtils.checkEmail(emailField, resources);
                                }
                            }
                            break;
                        case R.id.enter_password:
                            // An empty password goes to checkPassword with the focus flag; a
                            // non-empty one goes to showPasswordError on every focus change,
                            // gained or lost.
                            if (passwordField.getText().length() == 0) {
                                StringUtils.checkPassword(passwordField, hasFocus);
                            } else {
                                StringUtils.showPasswordError(passwordField, resources);
                            }
                            break;
                    }
                }
            }
        };
    }
}
