/*
 * Holds display data for a guided hint: title and body text with their fonts and colours, several
 * backgrounds, a highlight target, a close-button style and tracking. Jackson fills the fields,
 * using dotted keys such as "color.title" or "highlight.target" where the names differ. The class
 * defines no setters, so its values come only from deserialization and are read back through
 * getters.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Coachmark extends Entity {

	/**
	 * ContextType is kept only in source and declares no members, so nothing here checks that
	 * context holds CREATOR, OTHER or USER.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ContextType {

	}

	private static final long serialVersionUID = -6797476720409616875L;

	public static final String CREATOR = "creator";

	public static final String OTHER = "other";

	public static final String USER = "user";

	private Background background;

	@JsonProperty("close.button")
	private ButtonColor closeButton;

	private String context;

	@JsonProperty("highlight.foreground")
	private Background highlightForeground;

	@JsonProperty("highlight.target")
	private String highlightTarget;

	private String id;

	private String screen;

	@JsonProperty("color.stroke")
	private Color stroke;

	private String text;

	@JsonProperty("text.background")
	private Background textBackground;

	@JsonProperty("color.text")
	private Color textColor;

	@JsonProperty("font.text")
	private Font textFont;

	private String title;

	@JsonProperty("color.title")
	private Color titleColor;

	@JsonProperty("font.title")
	private Font titleFont;

	private Tracking tracking;

	public String getId() {
		return id;
	}

	public String getScreen() {
		return screen;
	}

	public String getContext() {
		return context;
	}

	public String getHighlightTarget() {
		return highlightTarget;
	}

	public Background getHighlightForeground() {
		return highlightForeground;
	}

	public Background getBackground() {
		return background;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Unwraps the Color to its int value; if "color.title" was absent from the JSON the field is
	 * null and this throws NullPointerException.
	 */
	public int getTitleColor() {
		return titleColor.getColor();
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public String getText() {
		return text;
	}

	/**
	 * Same unwrapping as getTitleColor, so a missing "color.text" key makes this throw
	 * NullPointerException.
	 */
	public int getTextColor() {
		return textColor.getColor();
	}

	public Font getTextFont() {
		return textFont;
	}

	public Background getTextBackground() {
		return textBackground;
	}

	public ButtonColor getCloseButton() {
		return closeButton;
	}

	/**
	 * Unlike the title and text colours, stroke is returned as the Color object, so callers must
	 * handle null and unwrap it themselves.
	 */
	public Color getStroke() {
		return stroke;
	}

	public Tracking getTracking() {
		return tracking;
	}

	@Override public String toString() {
		return "Coachmark{"
				+ "tracking=" + tracking
				+ ", stroke=" + stroke
				+ ", closeButton=" + closeButton
				+ ", textBackground=" + textBackground
				+ ", textFont=" + textFont
				+ ", textColor=" + textColor
				+ ", text='" + text + '\''
				+ ", titleFont=" + titleFont
				+ ", titleColor=" + titleColor
				+ ", title='" + title + '\''
				+ ", background=" + background
				+ ", highlightForeground=" + highlightForeground
				+ ", highlightTarget='" + highlightTarget + '\''
				+ ", screen='" + screen + '\''
				+ ", id='" + id + '\''
				+ '}';
	}
}
