/*
 * Mutable alert model filled by Jackson: a type string, a list of interaction buttons, a rating
 * URL, a countdown value and a call-to-action string. Its JSON keys mix dotted
 * ("interaction.rate.URL") and snake_case ("countdown_timer") forms, so renaming a field needs its
 * @JsonProperty kept.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.util.List;

public class ComposerAlert extends Entity {

	private static final long serialVersionUID = 5120503231781209642L;

	@JsonProperty("type")
	private String type;

	@JsonProperty("buttons")
	private List<InteractionButton> buttons;

	@JsonProperty("interaction.rate.URL")
	private String interactionRateUrl;

	/**
	 * Primitive int, so an absent "countdown_timer" key leaves 0 rather than null.
	 */
	@JsonProperty("countdown_timer")
	private int countdownTimer;

	@JsonProperty("call_to_action")
	private String callToAction;

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, or null if none was set, so changes made through it alter
	 * this alert.
	 */
	public List<InteractionButton> getButtons() {
		return buttons;
	}

	public void setButtons(final List<InteractionButton> buttons) {
		this.buttons = buttons;
	}

	public String getInteractionRateUrl() {
		return interactionRateUrl;
	}

	public void setInteractionRateUrl(final String interactionRateUrl) {
		this.interactionRateUrl = interactionRateUrl;
	}

	public int getCountdownTimer() {
		return countdownTimer;
	}

	public void setCountdownTimer(final int countdownTimer) {
		this.countdownTimer = countdownTimer;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(final String callToAction) {
		this.callToAction = callToAction;
	}

	@Override
	public String toString() {
		return "ComposerAlert{"
				+ "type='" + type + '\''
				+ ", buttons=" + buttons
				+ ", interactionRateUrl='" + interactionRateUrl + '\''
				+ ", countdownTimer=" + countdownTimer
				+ ", callToAction='" + callToAction + '\''
				+ '}';
	}
}
