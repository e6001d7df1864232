package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Component;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

public class Button extends Component {

	/**
	 * These are the only two name values setupButton acts on. Any other name leaves the callback
	 * untouched.
	 */
	private static final String IMAGE_ON_COLOR_BUTTON = "imageOnColor.button";
	private static final String TEXT_ON_BACKGROUND_BUTTON = "textOnBackground.button";

	private static final long serialVersionUID = -7414115171630681701L;

	private Background background;
	private boolean clickable;
	@JsonProperty("color.border")
	private Color colorBorder;
	@JsonProperty("color.title.button")
	private Color colorTitleButton;
	@JsonProperty("color.subtitle.button")
	private Color colorSubtitleButton;
	@JsonProperty("font.title.button")
	private Font fontTitleButton;
	@JsonProperty("font.subtitle.button")
	private Font fontSubtitleButton;
	private String id;
	@JsonProperty("rounded.corner")
	private boolean isRoundedCorner;
	private String name;
	private String referenceID;
	@JsonProperty("text.title.button")
	private String textTitleButton;
	@JsonProperty("text.subtitle.button")
	private String textSubtitleButton;
	private Tracking tracking;
	@JsonProperty("width.border")
	private int widthBorder;

	public Background getBackground() {
		return background;
	}

	public boolean isClickable() {
		return clickable;
	}

	public String getId() {
		return id;
	}

	public boolean isRoundedCorner() {
		return isRoundedCorner;
	}

	public String getName() {
		return name;
	}

	public String getTextTitleButton() {
		return textTitleButton;
	}

	public void setTextTitleButton(final String textTitleButton) {
		this.textTitleButton = textTitleButton;
	}

	public String getTextSubtitleButton() {
		return textSubtitleButton;
	}

	/**
	 * There is no null check here, so the title color must be present or this call throws
	 * NullPointerException. The subtitle color getter has the same rule.
	 */
	public int getColorTitleButton() {
		return colorTitleButton.getColor();
	}

	public int getColorSubtitleButton() {
		return colorSubtitleButton.getColor();
	}

	public Font getFontTitleButton() {
		return fontTitleButton;
	}

	public int getWidthBorder() {
		return widthBorder;
	}

	/**
	 * An absent border color is reported as 0 instead of failing.
	 */
	public int getColorBorder() {
		return colorBorder == null ? 0 : colorBorder.getColor();
	}

	public Font getFontSubtitleButton() {
		return fontSubtitleButton;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public String getReferenceID() {
		return referenceID;
	}

	@Override
	public String toString() {
		return "Button{"
				+ "background=" + background
				+ ", clickable=" + clickable
				+ ", colorBorder=" + colorBorder
				+ ", colorTitleButton=" + colorTitleButton
				+ ", colorSubtitleButton=" + colorSubtitleButton
				+ ", fontTitleButton=" + fontTitleButton
				+ ", fontSubtitleButton=" + fontSubtitleButton
				+ ", id='" + id + '\''
				+ ", isRoundedCorner=" + isRoundedCorner
				+ ", name='" + name + '\''
				+ ", referenceID='" + referenceID + '\''
				+ ", textTitleButton='" + textTitleButton + '\''
				+ ", textSubtitleButton='" + textSubtitleButton + '\''
				+ ", tracking=" + tracking
				+ ", widthBorder=" + widthBorder
				+ '}';
	}

	/**
	 * Set up the button after it is created by using the name to setup each type.
	 *
	 * @param callback The implementation of the callback for the {@link Component}.
	 */
	public void setupButton(final ButtonSetupCallback callback) {
		// Switching on a String throws NullPointerException when name is null, so name must be set
		// before this runs. A name matching neither constant makes no callback calls.
		switch (name) {
			case TEXT_ON_BACKGROUND_BUTTON:
				setupTextOnBackgroundButton(callback);
				break;
			case IMAGE_ON_COLOR_BUTTON:
				setupImageOnColorButton(callback);
				break;
		}
	}

	/**
	 * The callback is called in a fixed order: background and border, then clickability, then
	 * title text, then title font and color. The subtitle fields are not passed on.
	 */
	private void setupTextOnBackgroundButton(final ButtonSetupCallback callback) {
		callback.setButtonBackground(getBackground(), isRoundedCorner(), getWidthBorder(), getColorBorder());
		callback.setButtonClickable(isClickable());
		callback.setButtonText(getTextTitleButton());
		callback.setFontAndColor(getFontTitleButton(), getColorTitleButton());
	}

	private void setupImageOnColorButton(final ButtonSetupCallback callback) {
		//TODO: Add further implementation here.
	}

	/**
	 * Callback interface for implementation by {@link Component} objects.
	 */
	public interface ButtonSetupCallback {

		/**
		 * Change the background color or otherwise set up the button.
		 *
		 * @param background  The background info of the button.
		 * @param isRounded   Whether the corners are rounded.
		 * @param widthBorder The width of the border.
		 * @param colorBorder The color of the border.
		 */
		void setButtonBackground(final Background background, final boolean isRounded, final int widthBorder, final int colorBorder);

		/**
		 * If clickable, set up the callback for the button. If not clickable disable the button.
		 *
		 * @param isClickable Whether the the button is clickable or not.
		 */
		void setButtonClickable(final boolean isClickable);

		/**
		 * Set the text for the button.
		 *
		 * @param buttonText The text for the button.
		 */
		void setButtonText(final String buttonText);

		/**
		 * Set the font of the text and color of the text for the button.
		 *
		 * @param font  The object containing font info for the text.
		 * @param color The color for the font.
		 */
		void setFontAndColor(final Font font, final int color);
	}
}
