// Stand-in for the Sileria toolkit (not served by any registry): Tools builds plain views and
// layout params in code and measures the screen of its context.
package com.sileria.android;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Tools {

    /** Unit of the sizes given to setTextSize; set once by initTextUnit. */
    private static int textUnit = TypedValue.COMPLEX_UNIT_SP;

    private final Context context;
    /** Views made by this instance get generated ids, so the framework can keep their state. */
    private final boolean assignIds;

    public Tools(Context context) {
        this(context, true);
    }

    private Tools(Context context, boolean assignIds) {
        this.context = context;
        this.assignIds = assignIds;
    }

    /** A Tools whose new views keep View.NO_ID. */
    public static Tools createNoIdInstance(Context context) {
        return new Tools(context, false);
    }

    public static void initTextUnit(int unit) {
        textUnit = unit;
    }

    public static void setTextSize(TextView view, float size) {
        view.setTextSize(textUnit, size);
    }

    public static LinearLayout.LayoutParams linearParam(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams linearParam(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static FrameLayout.LayoutParams frameParam(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    /**
     * Rules come in pairs: a RelativeLayout verb and the anchor view, or null for a parent rule.
     * An anchor without an id gets a generated one, so the rule can name it.
     */
    public static RelativeLayout.LayoutParams relativeParam(int width, int height, Object... rules) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        for (int i = 0; i + 1 < rules.length; i += 2) {
            int verb = (Integer) rules[i];
            View anchor = (View) rules[i + 1];
            if (anchor == null) {
                params.addRule(verb);
            } else {
                if (anchor.getId() == View.NO_ID) {
                    anchor.setId(ViewCompat.generateViewId());
                }
                params.addRule(verb, anchor.getId());
            }
        }
        return params;
    }

    public <T extends ViewGroup.MarginLayoutParams> T setMargin(T params, int left, int top, int right, int bottom) {
        params.setMargins(left, top, right, bottom);
        return params;
    }

    public <T extends View> T stamp(T view, int id) {
        view.setId(id);
        return view;
    }

    public View newView() {
        return identify(new View(context));
    }

    public View newView(int color) {
        View view = newView();
        view.setBackgroundColor(color);
        return view;
    }

    public ImageView newImage() {
        return identify(new ImageView(context));
    }

    public ImageView newImage(int drawableId) {
        ImageView image = newImage();
        image.setImageResource(drawableId);
        return image;
    }

    public ImageView newImage(int drawableId, View.OnClickListener listener) {
        ImageView image = newImage(drawableId);
        image.setOnClickListener(listener);
        return image;
    }

    public Button newButton(int textId, View.OnClickListener listener) {
        Button button = identify(new Button(context));
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    /** A FrameLayout holding the given children in order, the last one on top. */
    public FrameLayout newFrame(View... children) {
        FrameLayout frame = identify(new FrameLayout(context));
        for (View child : children) {
            frame.addView(child);
        }
        return frame;
    }

    /** Screen width in pixels. */
    public int width() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int height() {
        return metrics().heightPixels;
    }

    /** Density-independent pixels to whole pixels. */
    public int px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private <T extends View> T identify(T view) {
        if (assignIds) {
            view.setId(ViewCompat.generateViewId());
        }
        return view;
    }
}
