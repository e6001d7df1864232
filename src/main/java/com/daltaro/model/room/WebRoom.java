/*
 * Carries a content URL and an HTML string for the "web.room" subtype of Room, with plain getters
 * and setters and no builder; toString prints only the URL.
 */
package com.daltaro.model.room;

public class WebRoom extends Room {

	private static final long serialVersionUID = 6897353326528077716L;

	private String contentURL;
	private String htmlString;

	public void setContentURL(final String contentURL) {
		this.contentURL = contentURL;
	}

	public String getHtmlString() {
		return htmlString;
	}

	public void setHtmlString(final String htmlString) {
		this.htmlString = htmlString;
	}

	public String getContentURL() {
		return contentURL;
	}

	@Override
	public String toString() {
		return "WebRoom{"
			+ "contentURL='" + contentURL + '\''
			+ '}';
	}
}
