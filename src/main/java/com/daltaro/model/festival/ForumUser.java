/*
 * Forum user profile: access level, assets, id, name, username and preview. It is filled by Gson,
 * by setters, or by the Builder, whose build() runs StringUtils.validate. toFestivalUser copies
 * the profile into a User for use elsewhere.
 */
package com.daltaro.model.festival;

import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ForumUser extends Entity {

	private static final long serialVersionUID = 327550708897654360L;

	@SerializedName("access_level")
	private String accessLevel;

	private List<Asset> assets;

	private String id;

	private String name;

	private String username;

	/**
	 * Package-private field with a package-private getter, so code outside this package cannot
	 * read the preview from a ForumUser.
	 */
	@ClassInvariant
	Preview preview;

	public String getAccessLevel() {
		return accessLevel;
	}

	public ForumUser() {}

	private ForumUser(final Builder builder) {
		accessLevel = builder.accessLevel;
		assets = builder.assets;
		id = builder.id;
		name = builder.name;
		username = builder.username;
		preview = builder.preview;
	}

	public void setAccessLevel(final String accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setAssets(final List<Asset> assets) {
		this.assets = assets;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Package-private, unlike setName, so only this package can change the username after
	 * construction.
	 */
	void setUsername(final String username) {
		this.username = username;
	}

	Preview getPreview() {
		return preview;
	}

	public void setPreview(final Preview preview) {
		this.preview = preview;
	}

	// Converts this forum user into a festival User (assets are not carried over).
	public User toFestivalUser() {
		// Copies each field except assets, and passes the same preview object rather than a copy.
		final User user = new User();
		user.setAccessLevel(accessLevel);
		user.setPreview(preview);
		user.setId(id);
		user.setName(name);
		user.setUsername(username);

		return user;
	}

	@Override
	public String toString() {
		return "ForumUser{"
				+ "accessLevel='" + accessLevel + '\''
				+ ", assets=" + assets
				+ ", id='" + id + '\''
				+ ", name='" + name + '\''
				+ ", username='" + username + '\''
				+ ", preview=" + preview
				+ '}';
	}

	public static class Builder extends FestivalBuilder<ForumUser> {

		private String accessLevel;
		private List<Asset> assets;
		private String id;
		private String name;
		private String username;
		private Preview preview;

		@Override
		public ForumUser build() {
			// build() validates, buildWithoutValidation() skips validation, and emptyBuild()
			// ignores every value set on the builder.
			return StringUtils.validate(new ForumUser(this));
		}

		@Override
		public ForumUser buildWithoutValidation() {
			return new ForumUser(this);
		}

		@Override
		public ForumUser emptyBuild() {
			return new ForumUser();
		}

		public Builder accessLevel(final String accessLevel) {
			this.accessLevel = accessLevel;
			return this;
		}

		public Builder asset(final Asset asset) {
			// Starts a new one-element list on each call, so calling asset(a) then asset(b) keeps
			// only b. Between asset() and assets(), the one called last wins.
			assets = new ArrayList<>();
			assets.add(asset);
			return this;
		}

		public Builder assets(final List<Asset> assets) {
			// Stores the caller's list by reference, and the constructor passes it on the same
			// way, so later changes to that list show up in the built user.
			this.assets = assets;
			return this;
		}

		public Builder id(final String id) {
			this.id = id;
			return this;
		}

		public Builder name(final String name) {
			this.name = name;
			return this;
		}

		public Builder username(final String username) {
			this.username = username;
			return this;
		}

		public Builder preview(final Preview preview) {
			this.preview = preview;
			return this;
		}
	}
}
