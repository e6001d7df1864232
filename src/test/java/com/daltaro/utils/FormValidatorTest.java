/*
 * Robolectric tests of FormValidator's static field checks. A check returns null when the field is
 * valid. Otherwise it returns a ValidationError that holds a string resource id and the EditText
 * to mark.
 */
package com.daltaro.utils;

import android.app.Application;
import android.widget.EditText;

import com.creator.wassabiproductions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormValidatorTest {

    /**
     * Builds a real EditText on Robolectric's application, so the validators read the text just as
     * they do on a device.
     */
    private EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void emailMustBeGivenAndWellFormed() {
        assertEquals(R.string.email_empty, FormValidator.validateEmail(field("")).messageResId);
        assertEquals(R.string.email_address_invalid, FormValidator.validateEmail(field("fan@")).messageResId);
        assertNull(FormValidator.validateEmail(field("fan@example.com")));
    }

    @Test
    public void passwordPairChecksLengthFirstThenTheMatch() {
        // Seven characters is too short; eight passes. The length error must point at the first
        // field, even though both fields hold the same text.
        EditText shortOne = field("1234567");
        FormValidator.ValidationError error = FormValidator.validatePasswordPair(shortOne, field("1234567"));
        assertEquals(R.string.enter_valid_password_length, error.messageResId);
        assertSame(shortOne, error.view);

        // The two passwords are both eight characters long and differ only in the last digit, so
        // the mismatch is reported on the confirming field.
        EditText confirm = field("12345679");
        error = FormValidator.validatePasswordPair(field("12345678"), confirm);
        assertEquals(R.string.passwords_dont_match, error.messageResId);
        assertSame(confirm, error.view);

        assertNull(FormValidator.validatePasswordPair(field("12345678"), field("12345678")));
    }

    @Test
    public void signInPasswordSkipsTheLengthRule() {
        // With false, three characters pass, and only an empty field is rejected.
        assertNull(FormValidator.validatePassword(field("abc"), false));
        assertEquals(R.string.password_empty, FormValidator.validatePassword(field(""), false).messageResId);
    }
}
