/*
 * Rescales a text view's font in proportion to how wide a source view is compared with the screen,
 * each time a FramePanel reports a resize. The screen width is read once, when the class loads,
 * and a layout pass is requested shortly after any size change.
 */
package com.daltaro.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltaro.UIFactory;
import com.daltaro.VictoriousApp;
import com.daltaro.view.FramePanel;
import com.sileria.android.Tools;

public class AutoSizeTextListener implements FramePanel.ResizeListener {
    private View sizeSource;
    private TextView textView;
    private static int screenWidth;

    static {
        final Context appContext = VictoriousApp.getAppContext();
        screenWidth = new Tools(appContext).width();
    }

    public AutoSizeTextListener(View sizeSource, TextView textView) {
        this.sizeSource = sizeSource;
        this.textView = textView;
    }

    @Override
    public void onResize() {
        final int width = sizeSource.getWidth();
        // The stage style's font size is scaled by the source-to-screen width ratio; for example,
        // size 20 with a 540-wide source on a 1080-wide screen gives 10.
        final float newTextSize = UIFactory.stageTextStyle.getFontSize() * width / screenWidth;
        if (textView.getTextSize() != newTextSize) {
            textView.setTextSize(newTextSize);
            textView.postDelayed(new RequestLayoutRunnable(), 50);
        }
    }

    private class RequestLayoutRunnable implements Runnable {
        @Override
        public void run() {
            textView.requestLayout();
        }
    }
}
