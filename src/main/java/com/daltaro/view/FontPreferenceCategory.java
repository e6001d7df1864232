/*
 * Preference category whose title is restyled with a given font and color every time its row view
 * is bound.
 */
package com.daltaro.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.TextView;

import com.daltaro.UIFactory;
import com.daltaro.model.Font;

public class FontPreferenceCategory extends PreferenceCategory {

    private final Font font;
    private final int color;

    public FontPreferenceCategory(Context context, Font font, int color) {
        super(context);
        this.font = font;
        this.color = color;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // invalidate and requestLayout follow so that a changed font or size is redrawn and
        // re-measured.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        UIFactory.applyFont(titleView, font, color);
        titleView.invalidate();
        titleView.requestLayout();
    }

}
