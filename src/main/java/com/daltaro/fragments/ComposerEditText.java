/*
 * An `EditText` that, after the framework fills in the editor info, rewrites the IME options so
 * the keyboard keeps offering an action key.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText that clears IME_FLAG_NO_ENTER_ACTION so the keyboard keeps showing its action key.
 */
public class ComposerEditText extends EditText {
    public ComposerEditText(Context context) {
        super(context);
    }

    public ComposerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Super fills `outAttrs` first, so the edits below override whatever the XML or
        // `setImeOptions` set.
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        int imeOptions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeOptions & EditorInfo.IME_ACTION_UNSPECIFIED) != 0) {
            outAttrs.imeOptions = imeOptions ^ outAttrs.imeOptions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_UNSPECIFIED;
        }
        // `TextView` sets this flag for multi-line input types; clearing it here lets a multi-line
        // composer still show the action on its enter key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }

}
