/*
 * An EditText with a clear icon as its right compound drawable; a touch that goes down and comes
 * up inside the icon's strip at the right edge empties the text and notifies an optional listener.
 * Other touch handling is unchanged, since every event still goes to EditText. setFont applies a
 * UIFactory typeface and the font's size in sp.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.sileria.android.Resource;

public class VicEditText extends EditText
{
    private int clearIconWidth;
    private boolean clearPressed;
    private View.OnClickListener clearListener;

    public VicEditText(Context context)
    {
        super(context);
        setupClearIcon();
    }

    public VicEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupClearIcon();
    }

    public VicEditText(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        setupClearIcon();
    }

    private void setupClearIcon()
    {
        Drawable img = Resource.getImage(R.drawable.cancel_button);
        setCompoundDrawablePadding(UIFactory.smallPadding);
        setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        // Hit-strip width is the icon's intrinsic width minus the small padding, e.g. a 48 px icon
        // with 8 px padding gives a 40 px strip.
        clearIconWidth = img.getIntrinsicWidth() - UIFactory.smallPadding;
    }

    @SuppressWarnings("SameParameterValue")
    public void setFont(Font font)
    {
        setTypeface(UIFactory.getTypeface(font));

        float scalePixel = font.getFontSize();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, scalePixel);
    }

    public void setOnClearListener(View.OnClickListener listener)
    {
        clearListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Compares screen-relative raw X with the right edge in parent coordinates; e.g. a
                // right edge of 1080 and a 40 px strip accept presses at raw x ≥ 1040.
                clearPressed = event.getRawX() >= (getRight() - clearIconWidth);
                break;

            case MotionEvent.ACTION_CANCEL:
                clearPressed = false;
                break;

            case MotionEvent.ACTION_UP:
                // Both the press and the release must land in the strip, so sliding in from the
                // text or out to it does not clear.
                if (clearPressed && event.getRawX() >= (getRight() - clearIconWidth))
                {
                    clearPressed = false;
                    setText(null);

                    if (clearListener != null)
                    {
                        clearListener.onClick(this);
                    }
                }
        }

        // Always passed on, so cursor placement and focus still happen for taps on the icon.
        return super.onTouchEvent(event);
    }
}
