package com.daltaro.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a field as soon as its text is edited.
 */
public class FieldErrorWatcher implements TextWatcher
{
    private final EditText field;

    public FieldErrorWatcher(EditText field)
    {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (field.getError() != null)
        {
            field.setError(null);
        }
    }
}
