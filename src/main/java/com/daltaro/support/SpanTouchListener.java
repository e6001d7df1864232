package com.daltaro.support;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * OnTouchListener to use with a TextView.
 * Handles click events for clickable text spans.
 */
public class SpanTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Must be attached to a TextView; any other view throws ClassCastException.
        CharSequence text = ((TextView) v).getText();

        // Create a spannable from the TextView's text
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        TextView widget = (TextView) v;
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Decide if touch location is over a clickable span
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. A touch at y=50 with 10 px top
            // padding and a 30 px scroll gives layout y=70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // This gives the nearest character, so a touch past the end of a line maps to that
            // line's last character.
            int off = layout.getOffsetForHorizontal(line, x);

            // Get the clickable spans under the touch. This should only return
            // a single clickable span, but the array is here just in case.
            ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);

            // Click only on ACTION_UP; consume both ACTION_DOWN and ACTION_UP over a span
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                // ACTION_DOWN must also be consumed, or the view never receives the matching
                // ACTION_UP.
                return true;
            }
        }

        // Not handled here
        return false;
    }

}
