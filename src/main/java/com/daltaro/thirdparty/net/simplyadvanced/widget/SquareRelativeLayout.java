/*
 * Provides a relative layout whose width is forced to follow its height. The four constructors
 * only forward to the superclass, and all sizing happens in the measure override.
 */
package com.daltaro.thirdparty.net.simplyadvanced.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A {@link android.widget.RelativeLayout} that measures both dimensions with its height spec, so its width matches its height.
 */
public class SquareRelativeLayout extends RelativeLayout {

  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The four-argument superclass constructor exists only from API 21, so this constructor must be
   * called only on such devices.
   */
  @TargetApi(21)
  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's width constraint is dropped entirely; for example, an EXACTLY 120px height spec
    // measures the layout and its children as a 120 by 120 square.
    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
  }
}
