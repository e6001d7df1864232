/*
 * Base type of every room, holding the id, screen, tracking, vip flag and orientation, plus the
 * Jackson rules for the room family. When JSON is read as Room, the "name" property picks the
 * subclass: "web.room", "chat.room", "profile.room" or "content.room". Any other or missing value
 * yields a plain Room because of defaultImpl. Subclass builders write the protected fields
 * directly, so they rely on being in this package.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.FestivalBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="name", defaultImpl = Room.class)
@JsonSubTypes({ @JsonSubTypes.Type(name = "web.room", value = WebRoom.class),
                @JsonSubTypes.Type(name = "chat.room", value = ChatRoom.class),
                @JsonSubTypes.Type(name = "profile.room", value = ProfileRoom.class),
                @JsonSubTypes.Type(name = "content.room", value = ContentRoom.class)})
public class Room extends Entity {

    private static final long serialVersionUID = 5434374408347083988L;

    @ClassInvariant
    protected String id;
    protected int roomOrientation;
    @ClassInvariant
    protected Screen screen;
    protected Tracking tracking;
    protected boolean vip;

    // Integer values for the orientation; setRoomOrientation accepts any int and does not check it
    // against these three constants.
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int STAND_ALONE = 2;

    public String getId() {
        return this.id;
    }

    public int getRoomOrientation() {
        return this.roomOrientation;
    }

    public void setRoomOrientation(final int roomOrientation) {
        this.roomOrientation = roomOrientation;
    }

    public Screen getScreen() {
        return this.screen;
    }

    public Tracking getTracking() {
        return this.tracking;
    }

    public boolean isVip() {
        return this.vip;
    }

    @Override
    public String toString() {
        return "Room{" +
               "id='" + this.id + '\'' +
               ", roomOrientation=" + this.roomOrientation +
               ", screen=" + this.screen +
               ", tracking=" + this.tracking +
               ", vip=" + this.vip +
               ", tracking=" + this.tracking +
               '}';
    }

    // With SOURCE retention the compiler drops this annotation, so neither reflection nor Jackson
    // can see it at runtime.
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoomOrientation {
    }

    // The builder can be reused, because each build makes a new Room from its current values.
    public static class Builder extends FestivalBuilder<Room> {

        private String roomId;
        private Screen screen;
        private boolean vip;

        @Override
        public Room build() {
            final Room room = buildWithoutValidation();
            // Returns the result of validate rather than the local room variable itself.
            return StringUtils.validate(room);
        }

        @Override
        public Room buildWithoutValidation() {
            // Tracking and orientation are not copied, so a built Room has null tracking and
            // orientation 0 until setRoomOrientation is called.
            final Room room = new Room();
            room.id = this.roomId;
            room.screen = this.screen;
            room.vip = this.vip;
            return room;
        }

        @Override
        public Room emptyBuild() {
            return new Room();
        }

        public Builder setId(final String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setScreen(final Screen screen) {
            this.screen = screen;
            return this;
        }

        public Builder setVip(final boolean isVip) {
            this.vip = isVip;
            return this;
        }
    }
}
