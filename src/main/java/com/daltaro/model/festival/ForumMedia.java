/*
 * Media descriptor read by Gson: type, pixel size, URL, thumbnail URL and aspect-ratio parts. It
 * also provides a static lookup that maps a width:height ratio to a fixed fraction.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

public class ForumMedia extends Entity {

	private static final long serialVersionUID = -5354262315786554034L;

	private String type;

	private int width;

	private int height;

	private String url;

	@SerializedName("thumbnail_url")
	private String thumbnailUrl;

	private int aspectRatioWidth;

	private int aspectRatioHeight;


	public String getType() {
		return type;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getAspectRatioHeight() {
		return aspectRatioHeight;
	}

	public int getAspectRatioWidth() {
		return aspectRatioWidth;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Matches exact integer pairs only, so ratios must already be reduced: 16,9 gives 0.64 and
	 * 9,16 gives 0.36, but 32,18 or 2,2 falls to the 0.67 default even though they equal 16:9 and
	 * 1:1. Wider ratios map to larger fractions, from 0.36 for 9:16 up to 0.64 for 16:9; zero or
	 * negative inputs also get 0.67.
	 */
	public static float getPercentageForRatio(final int widthRatio, final int heightRatio) {
		float percentage;

		if (widthRatio == 1 && heightRatio == 1) {
			// 1:1
			percentage = 0.48f;
		} else if (widthRatio == 2 && heightRatio == 3) {
			// 2:3
			percentage = 0.39f;
		} else if (widthRatio == 3 && heightRatio == 2) {
			// 3:2
			percentage = 0.58f;
		} else if (widthRatio == 3 && heightRatio == 4) {
			// 3:4
			percentage = 0.41f;
		} else if (widthRatio == 4 && heightRatio == 3) {
			// 4:3
			percentage = 0.55f;
		} else if (widthRatio == 4 && heightRatio == 5) {
			// 4:5
			percentage = 0.42f;
		} else if (widthRatio == 5 && heightRatio == 4) {
			// 5:4
			percentage = 0.53f;
		} else if (widthRatio == 9 && heightRatio == 16) {
			// 9:16
			percentage = 0.36f;
		} else if (widthRatio == 16 && heightRatio == 9) {
			// 16:9
			percentage = 0.64f;
		} else {
			// any other ratio
			percentage = 0.67f;
		}

		return percentage;
	}

	@Override
	public String toString() {
		return "ForumMedia{"
				+ "type='" + type + '\''
				+ ", width=" + width
				+ ", height=" + height
				+ ", url='" + url + '\''
				+ ", thumbnailUrl='" + thumbnailUrl + '\''
				+ ", aspectRatioWidth=" + aspectRatioWidth
				+ ", aspectRatioHeight=" + aspectRatioHeight
				+ '}';
	}
}
