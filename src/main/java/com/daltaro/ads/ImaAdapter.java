package com.daltaro.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * Adds no layout behaviour to RelativeLayout; the three constructors let it be inflated from XML,
 * with or without a style.
 */
public class ImaAdapter extends RelativeLayout {
    public ImaAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImaAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImaAdapter(Context context) {
        super(context);
    }


    /**
     * Returns the display name of the default locale's language.
     *
     * @return The display name of the default locale's language.
     */
    private static String getLanguage() {
        // The name is localized for the default locale, so en_US gives "English".
        return Locale.getDefault().getDisplayLanguage();
    }
}
