/*
 * Reference to one content item: id, VIP flag, preview, pagination timestamp, type and tracking.
 * Jackson can fill it through the public no-arg constructor, or the generic Builder can assemble
 * it, where build() passes the result through StringUtils.validate. The timestamp is kept as raw
 * text and parsed on each read. getType folds any unrecognised type string into UNKNOWN.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.daltaro.model.Tracking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ContentReference extends Entity {

	/**
	 * Type is kept only in source; it marks strings meant to hold one of the constants below, and
	 * nothing at run time enforces it.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD,
			  ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
	public @interface Type {
	}

	public static final String GIF = "gif";
	public static final String IMAGE = "image";
	public static final String LINK = "link";
	public static final String POLL = "poll";
	public static final String TEXT = "text";
	public static final String VIDEO = "video";
	public static final String STICKER = "sticker";
	public static final String EMPTY = "empty";
	public static final String UNKNOWN = "unknown";
	public static final String SPINNER = "spinner";

	private static final long serialVersionUID = 3578713140032689704L;

	private String id;

	@JsonProperty("is_vip")
	private boolean isVip;

	@ClassInvariant
	private Preview preview;

	/**
	 * Kept as the raw "pagination_timestamp" string; getTimestamp parses it each time it is
	 * called.
	 */
	@JsonProperty("pagination_timestamp")
	private String timestamp;

	@ClassInvariant
	@Type
	private String type;

	private Tracking tracking;

	public ContentReference() {
		// Empty constructor for default objects.
	}

	/**
	 * Package-private, so only the Builder and this package use it; each builder field is assigned
	 * by reference.
	 */
	ContentReference(final Builder<?, ?> builder) {
		id = builder.id;
		isVip = builder.isVip;
		preview = builder.preview;
		timestamp = builder.timestamp;
		type = builder.type;
		tracking = builder.tracking;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public Preview getPreview() {
		return preview;
	}

	public void setPreview(final Preview preview) {
		this.preview = preview;
	}

	/**
	 * Parses the pagination timestamp, falling back to 0.
	 *
	 * @return The parsed pagination timestamp.
	 */
	public long getTimestamp() {
		// The 0L argument is the fallback value handed to parseLong.
		return StringUtils.parseLong(timestamp, 0L);
	}

	public void setTimestamp(final String timestamp) {
		this.timestamp = timestamp;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public void setTracking(final Tracking tracking) {
		this.tracking = tracking;
	}

	@Type
	public String getType() {
		@Type String result;
		// A null type stays null instead of becoming UNKNOWN, so callers must handle both cases.
		if (type == null) {
			result = null;
		} else {
			// String switch matching is exact and case-sensitive: "video" returns VIDEO, while
			// "Video" or "audio" returns UNKNOWN; a stored "unknown" also reaches default.
			switch (type) {
				case TEXT:
					result = TEXT;
					break;
				case POLL:
					result = POLL;
					break;
				case IMAGE:
					result = IMAGE;
					break;
				case GIF:
					result = GIF;
					break;
				case VIDEO:
					result = VIDEO;
					break;
				case LINK:
					result = LINK;
					break;
				case STICKER:
					result = STICKER;
					break;
				case EMPTY:
					result = EMPTY;
					break;
				case SPINNER:
					result = SPINNER;
					break;
				default:
					result = UNKNOWN;
			}
		}

		return result;
	}

	public void setType(@Type final String type) {
		this.type = type;
	}

	public boolean isVip() {
		return isVip;
	}

	@Override
	public String toString() {
		return "ContentReference{"
				+ "id='" + id + '\''
				+ ", isVip=" + isVip
				+ ", preview=" + preview
				+ ", timestamp='" + timestamp + '\''
				+ ", type='" + type + '\''
				+ ", tracking=" + tracking
				+ '}';
	}

	/**
	 * Self-typed builder: B is the concrete builder subclass, so chained setters keep returning
	 * that subclass; T is the type that build() is cast to.
	 */
	public static class Builder<B extends Builder<B, T>, T extends ContentReference> extends FestivalBuilder<T> {

		private String id;
		private boolean isVip;
		private Preview preview;
		private String timestamp;
		private String type;
		private Tracking tracking;

		@Override
		public T build() {
			// build() validates, buildWithoutValidation() skips validation, and emptyBuild() uses
			// the no-arg constructor, ignoring every value set on the builder.
			return (T) StringUtils.validate(new ContentReference(this));
		}

		@Override
		public T buildWithoutValidation() {
			return (T) new ContentReference(this);
		}

		@Override
		public T emptyBuild() {
			return (T) new ContentReference();
		}

		/**
		 * Each setter returns this cast to B, so a subclass builder can chain its own setters
		 * after these.
		 */
		public B id(final String id) {
			this.id = id;
			return (B) this;
		}

		public B isVip(final boolean isVip) {
			this.isVip = isVip;
			return (B) this;
		}

		public B preview(final Preview preview) {
			this.preview = preview;
			return (B) this;
		}

		public B timestamp(final String timestamp) {
			this.timestamp = timestamp;
			return (B) this;
		}

		public B tracking(final Tracking tracking) {
			this.tracking = tracking;
			return (B) this;
		}

		public B type(final String type) {
			this.type = type;
			return (B) this;
		}
	}
}
