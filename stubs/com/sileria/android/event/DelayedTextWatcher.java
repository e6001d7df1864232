// Stand-in for the Sileria toolkit (not served by any registry): DelayedTextWatcher calls its
// ActionListener once the text of its view has stopped changing for a short delay.
package com.sileria.android.event;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class DelayedTextWatcher implements TextWatcher {

    private static final long DELAY_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable action;

    public DelayedTextWatcher(TextView view, final ActionListener listener) {
        this.action = new Runnable() {
            @Override
            public void run() {
                listener.onAction();
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Each change restarts the delay, so one action follows a burst of typing. */
    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(action);
        handler.postDelayed(action, DELAY_MS);
    }
}
