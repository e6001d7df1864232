/*
 * Screen-size helpers, aspect-ratio bucketing, image-asset choice by width, and small drawable
 * factories for the UI. Width and height come from display metrics that are read once, lazily,
 * through a nested holder class. A measured width and height can be snapped by
 * getNearestAspectRatio to one of nine ratio pairs. getAspectFactor and getPixelSizeForRatio then
 * map those same nine pairs to fixed values. selectAssetForWidth is generic over WidthAsset, and
 * the two Asset helpers call it with fixed targets.
 */
package com.daltaro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.WidthAsset;

import java.util.List;

public class DisplayUtils {
	public static int getScreenWidth() {
		return ScreenMetrics.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return ScreenMetrics.getDisplayMetrics().heightPixels;
	}

	/**
	 * Only the nine exact pairs match. Any other pair, including an unreduced one such as 2:4,
	 * falls through to 0.67.
	 */
	public static float getAspectFactor(int x, int y) {
		return (x == 1 && y == 1) ? 0.48f
		        : (x == 2 && y == 3) ? 0.39f : (x == 3 && y == 2) ? 0.58f : (x == 3 && y == 4) ? 0.41f
		                : (x == 4 && y == 3) ? 0.55f : (x == 4 && y == 5) ? 0.42f : (x == 5 && y == 4) ? 0.53f
		                        : (x == 9 && y == 16) ? 0.36f : (x == 16 && y == 9) ? 0.64f : 0.67f;
	}

	public static int[] getNearestAspectRatio(int width, int height) {
		// Casting to float avoids integer division. For example, 1920x1080 gives 1.777, which is
		// above 1.6389, so the result is 16:9. A zero height with a positive width gives Infinity
		// and also lands on 16:9.
		return getAspectRatioForValue((float) width / (float) height);
	}

	public static int[] getAspectRatioForValue(float value) {
		// The thresholds are tested from largest to smallest, and the first one exceeded wins. For
		// example, 1.333 is not above 1.4167 but is above 1.2917, so it returns 4:3. NaN (0/0)
		// passes no test and ends at 9:16.
		if (value > 1.638888889) {
			return new int[] { 16, 9 };
		} else if (value > 1.416666667) {
			return new int[] { 3, 2 };
		} else if (value > 1.291666667) {
			return new int[] { 4, 3 };
		} else if (value > 1.125) {
			return new int[] { 5, 4 };
		} else if (value > 0.9) {
			return new int[] { 1, 1 };
		} else if (value > 0.775) {
			return new int[] { 4, 5 };
		} else if (value > 0.7083333333) {
			return new int[] { 3, 4 };
		} else if (value > 0.6145833333) {
			return new int[] { 2, 3 };
		} else {
			return new int[] { 9, 16 };
		}
	}

	/**
	 * Picks the narrowest asset at least {@code pixelWidth} wide, or else the widest narrower one.
	 */
	public static <T extends WidthAsset> T selectAssetForWidth(int pixelWidth, List<? extends T> assetList)
	{
		T result = null;
		try
		{
			// When StringUtils.isEmpty reports the list empty, the method returns null.
			if (!StringUtils.isEmpty(assetList)) {
				result = assetList.get(0);
				StringUtils.logIfNull(result);
				// A lone entry is returned whatever its width. A null first entry ends the search
				// with null, even if later entries are usable.
				if(assetList.size() == 1 || result == null)
					return result;
				
				// The first asset seeds exactly one of the two candidates. For a target of 640
				// with widths [320, 1024, 800], the backup starts at 320 and the result goes 1024
				// then 800, so 800 is returned. With [320, 480], no entry reaches 640 and the
				// backup 480 is returned.
				T backupAsset = (result.getWidth() < pixelWidth) ? result : null;
				result = (result.getWidth() >= pixelWidth) ? result : null;
				for(int i=1,n=assetList.size(); i < n; i++)
				{
					T tempAsset = assetList.get(i);
					StringUtils.logIfNull(tempAsset);
					if(tempAsset == null)
						continue;

					if(tempAsset.getWidth() >= pixelWidth && (result == null || tempAsset.getWidth() < result.getWidth()))
						result = tempAsset;
					else if(tempAsset.getWidth() < pixelWidth && (backupAsset == null || tempAsset.getWidth() > backupAsset.getWidth()))
						backupAsset = tempAsset;
				}
				if(result == null)
					result = backupAsset;
			}
		}
		catch(RuntimeException ex)
		{
			// Any RuntimeException raised during the scan yields null instead of propagating.
			result = null;
		}
		return result;
	}
	
	public static Asset getDefaultAsset(List<Asset> assetList) {
		// With a target of 0, every non-null asset of non-negative width qualifies, so this picks
		// the narrowest one.
		return selectAssetForWidth(0,assetList);
	}

	public static Asset getAssetFor640Width(List<Asset> assetList) {
		// select for a 640 pixel width
		return selectAssetForWidth(640,assetList);
	}

	public static int percentOfScreenWidth(double percentage) {
		// The percentage is a fraction from 0 to 1, and the result is truncated. For example, 0.5
		// on a 1080-pixel-wide screen gives 540.
		if(percentage < 0.0f || percentage > 1.0f)
			throw new IllegalArgumentException();
			
		return (int)(DisplayUtils.getScreenWidth() * percentage);
	}
	
	public static double getReducedAspectRatio(int width, int height) {
		double result = 0;
		// A non-positive dimension yields 0. Otherwise both sides are divided by their gcd; for
		// example, 1920x1080 has gcd 120, giving 16/9 ≈ 1.778. Casting the numerator makes the
		// division floating point.
		if(!(width <= 0 || height <= 0)) {
			int divisor = StringUtils.gcd(width, height);
			result = (double)(width/divisor) / (height/divisor);
		}
		return result;
	}
	
	public static int[] getPixelSizeForRatio(int width, int height) {
        // Pairs other than the nine listed ones return {-1, -1}, so callers must check for the
        // sentinel.
        int[] pixelSize = {-1, -1};
        if (width == 1 && height == 1) {
            pixelSize[0] = 360;
            pixelSize[1] = 360;
        } else if (width == 2 && height == 3) {
        	pixelSize[0] = 294;
        	pixelSize[1] = 441;
        } else if (width == 3 && height == 2) {
        	pixelSize[0] = 441;
        	pixelSize[1] = 294;
        } else if (width == 3 && height == 4) {
        	pixelSize[0] = 312;
        	pixelSize[1] = 416;
        } else if (width == 4 && height == 3) {
        	pixelSize[0] = 416;
        	pixelSize[1] = 312;
        } else if (width == 4 && height == 5) {
        	pixelSize[0] = 320;
        	pixelSize[1] = 400;
        } else if (width == 5 && height == 4) {
        	pixelSize[0] = 400;
        	pixelSize[1] = 320;
        } else if (width == 9 && height == 16) {
        	pixelSize[0] = 270;
        	pixelSize[1] = 480;
        } else if (width == 16 && height == 9) {
        	pixelSize[0] = 480;
        	pixelSize[1] = 270;
        }
        return pixelSize;
    }


	public static GradientDrawable createBorderedDrawable(int color, int strokeColor) {
        GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setStroke(UIFactory.borderWidth, strokeColor);
        // GradientDrawable takes an x and a y radius for each of the four corners, which is why
        // the eight equal values round every corner alike.
        drawable.setCornerRadii(new float[]{UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius,UIFactory.cornerRadius});
        return drawable;
    }

    public static GradientDrawable createVerticalGradient(Context context, int top, int bottom){
        // Here top and bottom are color resource ids that are resolved through the context. In the
        // horizontal variant below, the arguments are already color ints.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(context, top),
                        ContextCompat.getColor(context, bottom)});
    }

    public static GradientDrawable createHorizontalGradient(int left, int right){
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{left, right});
    }

	/**
	 * getDisplayMetrics touches DisplayMetricsHolder only when first called. Its static
	 * initializer therefore runs then, and the metrics are captured once and kept for the life of
	 * the process.
	 */
	static class ScreenMetrics extends DisplayMetrics {
		public static DisplayMetrics getDisplayMetrics() {
			return DisplayMetricsHolder.metrics;
		}

		// Loads the metrics lazily on first access.
		static class DisplayMetricsHolder {
			static final DisplayMetrics metrics;
			static {
				// This needs VictoriousApp's application context to be available on first access,
				// because it asks the window manager's default display to fill dm.
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager) VictoriousApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				        .getMetrics(dm);
				metrics = dm;
			}
		}
	}
}
