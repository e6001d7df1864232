/*
 * Pairs a content item with its author, a pagination timestamp and total and viewer engagement
 * data, built by Jackson from JSON or through the nested Builder. Static factories make
 * placeholder entries whose content skips validation and whose author is the current login's
 * toAuthor copy. isOwnContent compares the author id with the logged-in user's id, and several
 * getters read through content, some of them requiring it to be non-null.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Component;
import com.daltaro.model.Model;
import com.daltaro.model.Tracking;

/**
 * This class represents the ViewedContent: a content together with its author
 * and the total and viewer engagements on it.
 */
public class ViewedContent extends Component {

	private static final long serialVersionUID = 9123694675043670751L;

	/**
	 * Sentinel ids: isOwnContent treats content with BACKUP_SELF_USER_ID as the viewer's own, and
	 * the no-arg getEmptyViewedContent uses EMPTY_ID.
	 */
	public static final String BACKUP_SELF_USER_ID = "-200";
	public static final String EMPTY_ID = "-101";
	public static final String SPINNER_ID = "-100";

	private User author;

	@ClassInvariant
	private Content content;

	@JsonProperty("pagination_timestamp")
	private long timestamp;

	@JsonProperty("total_engagements")
	private TotalEngagements totalEngagements;

	@JsonProperty("viewer_engagements")
	private ViewerEngagements viewerEngagements;

	public ViewedContent() {
	}

	private ViewedContent(Builder builder) {
		author = builder.author;
		content = builder.content;
		timestamp = builder.timestamp;
		totalEngagements = builder.totalEngagements;
		viewerEngagements = builder.viewerEngagements;
	}

	/**
	 * Builds a placeholder with the given content id and type; the inner Content skips validation,
	 * but the ViewedContent itself goes through build(). With no login the author stays null, so
	 * isOwnContent returns false for it unless id is BACKUP_SELF_USER_ID.
	 */
	public static ViewedContent getEmptyViewedContent(String id, String type) {
		ViewedContent.Builder builder = new ViewedContent.Builder();
		builder.content(new Content.Builder()
				.id(id)
				.type(type)
				.buildWithoutValidation());

		UserLogin userLogin = Model.getInstance().getUserLogin();
		if(userLogin != null) {
			builder.author(userLogin.toAuthor());
		}

		return builder.build();
	}

	/**
	 * Same as the two-argument factory, with EMPTY_ID and type "empty".
	 */
	public static ViewedContent getEmptyViewedContent() {
		ViewedContent.Builder builder = new ViewedContent.Builder();
		builder.content(new Content.Builder()
				.id(EMPTY_ID)
				.type("empty")
				.buildWithoutValidation());

		UserLogin userLogin = Model.getInstance().getUserLogin();
		if(userLogin != null) {
			builder.author(userLogin.toAuthor());
		}

		return builder.build();
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public TotalEngagements getTotalEngagements() {
		return totalEngagements;
	}

	public Tracking getTracking() {
		Tracking tracking = null;
		if(content != null) {
			tracking = content.getTracking();
		}

		return tracking;
	}

	public ViewerEngagements getViewerEngagements() {
		return viewerEngagements;
	}

	/**
	 * Returns true at once for content with BACKUP_SELF_USER_ID; otherwise true only when there is
	 * an author, a login with a non-null id, and the two ids match. Example: login id "42" with
	 * author id "42" gives true, while a null author or no login gives false. content and its id
	 * must be non-null.
	 */
	public boolean isOwnContent() {
		boolean isOwnContent = true;

		if(content.getId().equals(BACKUP_SELF_USER_ID)) {
			return isOwnContent;
		}

		if (author == null) {
			isOwnContent = false;
		}
		else {
			UserLogin userLogin = Model.getInstance().getUserLogin();
			if (userLogin != null && userLogin.getId() != null) {
				if (!userLogin.getId().equals(author.getId())) {
					isOwnContent = false;
				}
			}
			else {
				isOwnContent = false;
			}
		}

		return isOwnContent;
	}

	/**
	 * Counts gif content as video; content must be non-null here, unlike in isVip and getTracking.
	 */
	public boolean isVideo() {
		String type = content.getType();
		return "video".equals(type) || "gif".equals(type);
	}

	public boolean isVip() {
		return content != null ? content.isVip() : false;
	}

	@Override
	public String toString() {
		return "ViewedContent{" +
				"author=" + author +
				", content=" + content +
				", timestamp=" + timestamp +
				", totalEngagements=" + totalEngagements +
				", viewerEngagements=" + viewerEngagements +
				'}';
	}

	public static class Builder extends FestivalBuilder<ViewedContent> {

		private User author;

		private Content content;

		private long timestamp;

		private TotalEngagements totalEngagements;

		private ViewerEngagements viewerEngagements;

		public Builder author(User author) {
			this.author = author;
			return this;
		}

		@Override
		public ViewedContent build() {
			return StringUtils.validate(new ViewedContent(this));
		}

		@Override
		public ViewedContent buildWithoutValidation() {
			return new ViewedContent(this);
		}

		@Override
		public ViewedContent emptyBuild() {
			return new ViewedContent();
		}

		public Builder content(Content content) {
			this.content = content;
			return this;
		}

		public Builder setTimestamp(long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public Builder totalEngagements(TotalEngagements totalEngagements) {
			this.totalEngagements = totalEngagements;
			return this;
		}

		public Builder viewerEngagements(ViewerEngagements viewerEngagements) {
			this.viewerEngagements = viewerEngagements;
			return this;
		}

	}

}
