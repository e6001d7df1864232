// Stand-in for the Sileria toolkit (not served by any registry): LoadingPanel is a panel with a
// progress wheel centred in it.
package com.sileria.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingPanel extends FrameLayout {

    /** @param progressStyleAttr the theme attribute of the wheel's style, e.g. progressBarStyle */
    public LoadingPanel(Context context, int progressStyleAttr) {
        super(context);
        ProgressBar wheel = new ProgressBar(context, null, progressStyleAttr);
        wheel.setIndeterminate(true);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
