/*
 * Validates form fields. Each check returns a ValidationError that pairs the failing field with a
 * string resource, or null when the field passes. The pair check runs the password check,
 * including its length rule, before comparing the confirmation, so at most one error comes back.
 * Callers can call focusView on the returned error to move focus to that field.
 */
package com.daltaro.utils;

import android.util.Patterns;
import android.widget.EditText;

import com.creator.wassabiproductions.R;
import com.sileria.util.Utils;

public class FormValidator {

    public static boolean isValidEmail(String email) {
        // matches requires the whole string to fit the platform email pattern, so an address with
        // surrounding spaces fails.
        return email.matches(Patterns.EMAIL_ADDRESS.pattern());
    }


    public static boolean isValidPassword(String password) {
        // Only length is checked: "abcdefgh" (8 characters) passes and "abc1234" (7 characters)
        // fails.
        return password.length() >= 8;
    }

    public static ValidationError validatePasswordPair(EditText passwordField, EditText confirmPasswordField) {
        ValidationError validationError = validatePassword(passwordField, true);

        if (validationError == null) {
            // Read only after the first field has passed, so an empty or short password never
            // reaches the match check.
            final String password = passwordField.getText().toString();
            validationError = validatePasswordMatch(confirmPasswordField, password);
        }

        return validationError;
    }

    public static ValidationError validateEmail(EditText emailEditText) {

        final String email = emailEditText.getText().toString();

        // The emptiness check comes first so that a blank field gets its own message instead of
        // the invalid-address one.
        if (Utils.isEmpty(email)) {
            return new ValidationError(emailEditText, R.string.email_empty);
        }

        if (!isValidEmail(email)) {
            return new ValidationError(emailEditText, R.string.email_address_invalid);
        }

        return null;

    }

    public static ValidationError validatePasswordMatch(EditText passwordEditText, String password) {

        final String confirmedPass = passwordEditText.getText().toString();

        // An empty confirmation reports the same mismatch message as a differing one.
        if (Utils.isEmpty(confirmedPass)) {
            return new ValidationError(passwordEditText, R.string.passwords_dont_match);
        }

        if (!confirmedPass.equals(password)) {
            return new ValidationError(passwordEditText, R.string.passwords_dont_match);
        }

        return null;
    }

    public static ValidationError validatePassword(EditText passwordEditText, boolean includeLengthCheck) {
        final String password = passwordEditText.getText().toString();

        ValidationError validationError = null;

        if (Utils.isEmpty(password)) {
            validationError = new ValidationError(passwordEditText, R.string.password_empty);
        } else if (includeLengthCheck && !isValidPassword(password)) {
            validationError = new ValidationError(passwordEditText, R.string.enter_valid_password_length);
        }

        return validationError;
    }

    public static class ValidationError {

        public EditText view;
        public int messageResId;

        public ValidationError(EditText view, int messgaeText) {
            this.view = view;
            this.messageResId = messgaeText;
        }

        /**
         * A null view is tolerated here and focusing simply does nothing.
         */
        public void focusView() {
            if (view != null) {
                view.requestFocus();
            }
        }
    }
}
