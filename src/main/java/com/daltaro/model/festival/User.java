/*
 * Holds a user profile whose Jackson annotations map snake_case JSON keys onto its fields, and
 * which can also be made through the nested Builder, whose build() passes the result through
 * StringUtils.validate. Through setPassword the password is encrypted with AES, using a Base64 key
 * read from the app's string resources, and stored as Base64 ciphertext that getPassword decrypts
 * on each read. Identity rests on id: equals and hashCode compare ids when one is set, and
 * toAuthor and toForumUser derive lighter objects from it. setFanLoyalty keeps only the stronger
 * of the stored and incoming loyalty values.
 */
package com.daltaro.model.festival;

import android.util.Base64;

import com.creator.wassabiproductions.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.VictoriousApp;
import com.daltaro.model.Avatar;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.daltaro.model.FanLoyalty;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents the User.
 * The password is kept AES-encrypted in memory.
 */
public class User extends Entity {

	private static final long serialVersionUID = 1908473630175091975L;

	/**
	 * Possible access-level strings; accessLevel is a plain String, so nothing in this class
	 * checks it against these values.
	 */
	public static final String API_USER = "API_USER";
	public static final String API_VICTORIAN = "API_VICTORIAN";
	public static final String API_ADMIN = "API_ADMIN";
	public static final String API_MODERATOR = "API_MODERATOR";
	public static final String API_OWNER = "API_OWNER";

	/**
	 * Pattern for a user name of one or more lowercase ASCII letters, digits or underscores, so
	 * "fan_01" matches and "Fan-01" does not.
	 */
	public static final String VALID_USER_NAME = "[a-z0-9_]+";

	public static final int MAX_USER_NAME_SIZE = 20;

	/**
	 * Cipher settings shared by encryptAES and decryptAES; both must use the same transformation
	 * and charset, or passwords already stored stop decrypting.
	 */
	private static final String CHARSET = "UTF-8";
	private static final String CIPHER = "AES/ECB/PKCS5Padding";
	private static final String KEY_TYPE = "AES";

	/**
	 * Default for maxVideoDuration in both User and Builder, so JSON without max_video_duration,
	 * or a builder that never calls maxVideoDuration, yields 15.
	 */
	public static final int DEFAULT_MAX_VIDEO_DURATION = 15;

	@JsonProperty("access_level")
	private String accessLevel;

	private Avatar avatar;

	private String email;

	private Engagements engagements;

	private FanLoyalty fanloyalty;

	@JsonProperty("number_of_followers")
	private int followersCount;

	@JsonProperty("am_following")
	private boolean following;

	private String id;

	private boolean isCreator;

	@JsonProperty("max_video_duration")
	private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;

	private String name;

	@JsonIgnore
	private String newPassword;

	/**
	 * Holds Base64 ciphertext when set through setPassword; read it through getPassword, which
	 * decrypts it.
	 */
	private String password;

	@ClassInvariant
	private Preview preview;

	@JsonProperty("profile_location")
	private String profileLocation;

	@JsonProperty("profile_tagline")
	private String profileTagline;

	@JsonProperty("recent_sequences")
	private List<Sequence> recentSequences;

	private VipData vip;

	private String username;

	private boolean verified;

	public User() {
	}

	/**
	 * Copies builder fields one by one; password is taken verbatim rather than through
	 * setPassword, so a builder password must already be ciphertext for getPassword to decrypt it,
	 * and verified has no builder counterpart, so it starts false.
	 */
	private User(Builder builder) {
		accessLevel = builder.accessLevel;
		avatar = builder.avatar;
		email = builder.email;
		engagements = builder.engagements;
		fanloyalty = builder.fanloyalty;
		followersCount = builder.followersCount;
		following = builder.following;
		id = builder.id;
		isCreator = builder.isCreator;
		maxVideoDuration = builder.maxVideoDuration;
		name = builder.name;
		newPassword = builder.newPassword;
		password = builder.password;
		preview = builder.preview;
		profileLocation = builder.profileLocation;
		profileTagline = builder.profileTagline;
		recentSequences = builder.recentSequences;
		vip = builder.vip;
		username = builder.username;
	}

	/**
	 * Hands back input that StringUtils.isEmpty reports as empty unchanged and decrypts anything
	 * else; a decryption failure yields null.
	 */
	private static String decrypt(String value) {
		if (!StringUtils.isEmpty(value)) {
			value = decryptAES(value);
		}

		return value;
	}

	/**
	 * Reverses encryptAES: Base64-decodes the key and the stored text, decrypts with the shared
	 * transformation and reads the bytes as UTF-8. A caught exception, for example a key whose
	 * decoded length is not 16, 24 or 32 bytes, or ciphertext whose length is not a multiple of
	 * the 16-byte block, is logged and null is returned instead of throwing.
	 */
	private static String decryptAES(String value) {
		byte[] keyBytes = Base64.decode(getDecriptionKey(), Base64.DEFAULT);
		String decryptedData = null;

		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			SecretKeySpec key = new SecretKeySpec(keyBytes, KEY_TYPE);

			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] encrypted = Base64.decode(value.getBytes(CHARSET), Base64.DEFAULT);
			byte[] decrypted = cipher.doFinal(encrypted);
			decryptedData = new String(decrypted, CHARSET);
		} catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e) {
			StringUtils.logException(e);
		}

		return decryptedData;
	}

	/**
	 * Unlike decrypt, empty input yields null rather than itself, so setPassword with an empty
	 * value leaves the stored password null.
	 */
	private static String encrypt(String value) {
		String encryptedValue = null;

		if (!StringUtils.isEmpty(value)) {
			encryptedValue = encryptAES(value);
		}

		return encryptedValue;
	}

	/**
	 * Encrypts the UTF-8 bytes of value and returns the ciphertext as Base64 text; PKCS5 padding
	 * rounds up to whole 16-byte blocks, so a 5-character ASCII password becomes 16 bytes and a
	 * 16-character one becomes 32 before encoding. Caught exceptions are logged and null is
	 * returned.
	 */
	private static String encryptAES(String value) {
		byte[] keyBytes = Base64.decode(getDecriptionKey(), Base64.DEFAULT);
		String encryptedData = null;

		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			SecretKeySpec key = new SecretKeySpec(keyBytes, KEY_TYPE);

			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(value.getBytes(CHARSET));
			encryptedData = Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e) {
			StringUtils.logException(e);
		}

		return encryptedData;
	}

	/**
	 * The key is fetched from app resources on every encrypt and decrypt call, so it has to stay
	 * the same while encrypted passwords are held, or they will no longer decrypt.
	 */
	private static String getDecriptionKey() {
		return VictoriousApp.getAppResources().getString(R.string.decrypt_key);
	}

	/**
	 * Builds a preview holding one blank asset, then sets the first asset's image URL to image and
	 * its type to image/jpeg; this relies on the private overload putting that asset at index 0.
	 */
	public static Preview initializePreview(String image) {
		Preview preview = initializePreview();
		Asset asset = preview.getMedia().getAssets().get(0);

		asset.setImageUrl(image);
		asset.setType("image/jpeg");

		return preview;
	}

	/**
	 * Base for initializePreview(String): a preview whose media carries one new, empty Asset.
	 */
	private static Preview initializePreview() {
		return new Preview.Builder()
				.media(new Media.Builder()
						.asset(new Asset())
						.build())
				.build();
	}

	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}

	public Avatar getAvatar() {
		return avatar;
	}

	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Engagements getEngagements() {
		return engagements;
	}

	public FanLoyalty getFanLoyalty() {
		return fanloyalty;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEngagements(Engagements engagements) {
		this.engagements = engagements;
	}

	/**
	 * Keeps the stronger loyalty: when nothing is stored the argument is taken, a lower level is
	 * ignored, a higher level replaces, and at the same level a value replaces only if its
	 * progress is not lower. Example: with level 3 progress 40 stored, level 3 progress 20 is
	 * dropped, while level 3 progress 40 or level 4 progress 0 replaces it. Once a value is stored
	 * the argument must be non-null, since its level is read.
	 */
	public void setFanLoyalty(FanLoyalty fanloyalty) {
		if(this.fanloyalty == null) {
			this.fanloyalty = fanloyalty;
		} else if(fanloyalty.getLevel() < this.fanloyalty.getLevel()) {
			return;
		} else if(fanloyalty.getLevel() != this.fanloyalty.getLevel()) {
			this.fanloyalty = fanloyalty;
		} else if(fanloyalty.getProgress() < this.fanloyalty.getProgress()) {
			return;
		} else {
			this.fanloyalty = fanloyalty;
		}
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMaxVideoDuration() {
		return maxVideoDuration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	/**
	 * Decrypts on every call; returns null if the stored text cannot be decrypted.
	 */
	public String getPassword() {
		return decrypt(password);
	}

	/**
	 * If encryption fails the field becomes null, and the failure is only logged.
	 */
	public void setPassword(String password) {
		this.password = encrypt(password);
	}

	Preview getPreview() {
		return preview;
	}

	public void setPreview(Preview preview) {
		this.preview = preview;
	}

	public String getProfileLocation() {
		return profileLocation;
	}

	public void setProfileLocation(String profileLocation) {
		this.profileLocation = profileLocation;
	}

	public String getProfileTagline() {
		return profileTagline;
	}

	public void setProfileTagline(String profileTagline) {
		this.profileTagline = profileTagline;
	}

	@Deprecated
	public List<Sequence> getRecentSequences() {
		return recentSequences;
	}

	@Deprecated
	public void setRecentSequences(List<Sequence> recentSequences) {
		this.recentSequences = recentSequences;
	}

	public VipData getVip() {
		return vip;
	}

	public void setIsVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVip(VipData vip) {
		this.vip = vip;
	}

	/**
	 * Requires both values: returns true only when email and the encrypted password field are both
	 * non-null and non-empty.
	 */
	public boolean hasValidEmail() {
		boolean hasValidEmail = true;

		if ((email == null) || (email.isEmpty()) || (password == null) || (password.isEmpty())) {
			hasValidEmail = false;
		}

		return hasValidEmail;
	}

	/**
	 * Hashes by id when one is set, so it agrees with equals; users without an id fall back to
	 * Entity's hashCode.
	 */
	@Override
	public int hashCode() {
		return StringUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
	}

	/**
	 * Two users are equal when they share a non-empty id, subclasses included; a user with an
	 * empty id equals only itself. Example: users with id "7" are equal even if every other field
	 * differs.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (o == null || StringUtils.isEmpty(id) || !(o instanceof User)) { return false; }

		User compareTo = (User) o;
		return id.equals(compareTo.id);
	}

	@Override
	public String toString() {
		// Reads fields directly, so password appears in its stored encrypted form rather than as
		// getPassword would return it.
		return "User{" +
				"accessLevel='" + accessLevel + '\'' +
				", avatar=" + avatar +
				", email='" + email + '\'' +
				", engagements=" + engagements +
				", fanloyalty=" + fanloyalty +
				", followersCount=" + followersCount +
				", following=" + following +
				", id='" + id + '\'' +
				", isCreator=" + isCreator +
				", maxVideoDuration=" + maxVideoDuration +
				", name='" + name + '\'' +
				", newPassword='" + newPassword + '\'' +
				", password='" + password + '\'' +
				", preview=" + preview +
				", profileLocation='" + profileLocation + '\'' +
				", profileTagline='" + profileTagline + '\'' +
				", recentSequences=" + recentSequences +
				", vip=" + vip +
				", username='" + username + '\'' +
				", verified=" + verified +
				'}';
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public void setIsCreator(boolean isCreator) {
		this.isCreator = isCreator;
	}

	public boolean isCreator() {
		return isCreator;
	}

	/**
	 * Returns a new User carrying only this id; because equals is id-based, it equals this user
	 * whenever the id is non-empty.
	 */
	public User toAuthor() {
		User simpleAuthor = new User();
		simpleAuthor.setId(id);
		return simpleAuthor;
	}

	/**
	 * Assets come from the current session's UserLogin through FestivalComponentFacade, not from
	 * this user, while id, name and preview come from this user.
	 */
	public ForumUser toForumUser() {
		UserLogin userLogin = Model.getInstance().getUserLogin();

		ForumUser.Builder forumUser = new ForumUser.Builder()
				.assets(FestivalComponentFacade.getAssets(userLogin))
				.id(id)
				.name(name)
				.preview(preview);
		return forumUser.build();
	}

	/**
	 * Source-retention marker with no elements; the compiler discards it, so it has no runtime
	 * effect.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface AccessLevel {
	}

	/**
	 * Fluent builder that mirrors User's fields except verified, with each setter returning this;
	 * build validates, buildWithoutValidation does not, and emptyBuild ignores every setter and
	 * returns a blank User.
	 */
	public static class Builder extends FestivalBuilder<User> {

		private String accessLevel;

		private Avatar avatar;

		private String email;

		private Engagements engagements;

		private FanLoyalty fanloyalty;

		private int followersCount;

		private boolean following;

		private String id;

		private boolean isCreator;

		private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;

		private String name;

		private String newPassword;

		private String password;

		private Preview preview;

		private String profileLocation;

		private String profileTagline;

		private String username;

		private List<Sequence> recentSequences;

		private VipData vip;

		public Builder accessLevel(String accessLevel) {
			this.accessLevel = accessLevel;
			return this;
		}

		public Builder avatar(Avatar avatar) {
			this.avatar = avatar;
			return this;
		}

		@Override
		public User build() {
			return StringUtils.validate(new User(this));
		}

		@Override
		public User buildWithoutValidation() {
			return new User(this);
		}

		@Override
		public User emptyBuild() {
			return new User();
		}

		public Builder creator(boolean isCreator) {
			this.isCreator = isCreator;
			return this;
		}

		public Builder email(String email) {
			this.email = email;
			return this;
		}

		public Builder engagements(Engagements engagements) {
			this.engagements = engagements;
			return this;
		}

		public Builder fanLoyalty(FanLoyalty fanloyalty) {
			this.fanloyalty = fanloyalty;
			return this;
		}

		public Builder followersCount(int followersCount) {
			this.followersCount = followersCount;
			return this;
		}

		public Builder following(boolean following) {
			this.following = following;
			return this;
		}

		public Builder id(String id) {
			this.id = id;
			return this;
		}

		public Builder maxVideoDuration(int maxVideoDuration) {
			this.maxVideoDuration = maxVideoDuration;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder newPassword(String newPassword) {
			this.newPassword = newPassword;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		public Builder preview(Preview preview) {
			this.preview = preview;
			return this;
		}

		public Builder profileLocation(String profileLocation) {
			this.profileLocation = profileLocation;
			return this;
		}

		public Builder profileTagline(String profileTagline) {
			this.profileTagline = profileTagline;
			return this;
		}

		public Builder recentSequences(List<Sequence> recentSequences) {
			this.recentSequences = recentSequences;
			return this;
		}

		public Builder setVip(VipData vip) {
			this.vip = vip;
			return this;
		}

		public Builder username(String username) {
			this.username = username;
			return this;
		}

	}

}
