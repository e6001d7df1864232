/*
 * Describes a user's profile room, the "profile.room" subtype of Room, carrying a user id and a
 * source string with public setters. Its constructor is private, so code outside the class gets
 * instances through the nested Builder. The Builder copies the user id, source, room id, screen
 * and orientation into the fields inherited from Room, and it takes the tracking from the profile
 * screen. build returns whatever StringUtils.validate returns for the built room.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.FestivalBuilder;

public class ProfileRoom extends Room {

	private static final long serialVersionUID = -8751241498213905966L;

	public static final String DEFAULT_ROOM_ID = "profile_room_default_id";
	public static final String CURRENT_USER = "current_user";

	@JsonProperty("user.id")
	private String userId;

	private String source;

    private ProfileRoom() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	@Override
	public String toString() {
		return "ProfileRoom{" +
				"source='" + source + '\'' +
				", userId='" + userId + '\'' +
				"; super: " + super.toString() +
				'}';
	}

    public static class Builder extends FestivalBuilder<ProfileRoom> {

		private String userId;
		private String source;
		private String roomId;
		private Screen.ForumProfileScreen profileScreen;
		/**
		 * Copied into roomOrientation; Room defines TOP, BOTTOM and STAND_ALONE as 0, 1 and 2, and
		 * a builder whose setter was never called leaves 0.
		 */
		private int orientation;

        @Override
		public ProfileRoom build() {
            final ProfileRoom profileRoom = buildWithoutValidation();
            return StringUtils.validate(profileRoom);
        }

        @Override
        public ProfileRoom buildWithoutValidation() {
            final ProfileRoom roomWithoutValidation = new ProfileRoom();
            roomWithoutValidation.userId = userId;
            roomWithoutValidation.source = source;
            roomWithoutValidation.id = roomId;
            roomWithoutValidation.screen = profileScreen;
            // Requires setProfileScreen to have been called with a non-null screen; otherwise this
            // getTracking call throws NullPointerException and no room is returned.
            roomWithoutValidation.tracking = profileScreen.getTracking();
            roomWithoutValidation.roomOrientation = orientation;
            return roomWithoutValidation;
        }

        @Override
        public ProfileRoom emptyBuild() {
            return new ProfileRoom();
        }

		public Builder setUserId(final String userId) {
			this.userId = userId;
            return this;
		}

		public Builder setSource(final String source) {
			this.source = source;
            return this;
        }

		public Builder setRoomId(final String roomId) {
			this.roomId = roomId;
            return this;
        }

		public Builder setProfileScreen(final Screen.ForumProfileScreen screen) {
			this.profileScreen = screen;
            return this;
        }

		public Builder setOrientation(final int orientation) {
			this.orientation = orientation;
            return this;
		}
	}
}
