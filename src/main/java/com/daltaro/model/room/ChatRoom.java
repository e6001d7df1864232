/*
 * Describes a chat room that Jackson reads under the "chat.room" type name declared on Room, with
 * flags for the branding icon, the stage and the composer. The nested Builder fills in only the
 * id, stream URL, tracking and stage flag. Title, showBrandingIcon and enableComposer therefore
 * keep their defaults (null or false) on built objects and get values only through
 * deserialization. build runs buildWithoutValidation and then passes the result to
 * StringUtils.validate.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.FestivalBuilder;

public class ChatRoom extends Room {

    private static final long serialVersionUID = 8433025971250541431L;

    private String title;
    @JsonProperty("show.branding.icon")
    private boolean showBrandingIcon;
    private String streamURL;
    @JsonProperty("enable.stage")
    private boolean enableStage;
    @JsonProperty("enable.composer")
    private boolean enableComposer;
    /**
     * Shadows the protected tracking field inherited from Room, so getTracking below and the
     * builder read and write this copy while Room's own field stays unset on chat rooms.
     */
    @ClassInvariant
    private Tracking tracking;

    public String getTitle() {
        return this.title;
    }

    public boolean isShowBrandingIcon() {
        return this.showBrandingIcon;
    }

    public String getStreamURL() {
        return this.streamURL;
    }

    public boolean isEnableStage() {
        return this.enableStage;
    }

    public boolean isEnableComposer() {
        return this.enableComposer;
    }

    @Override
    public Tracking getTracking() {
        return this.tracking;
    }

    @Override
    public String toString() {
        return "ChatRoom{" +
               "title='" + this.title + '\'' +
               ", showBrandingIcon=" + this.showBrandingIcon +
               ", streamURL='" + this.streamURL + '\'' +
               ", enableStage=" + this.enableStage +
               ", enableComposer=" + this.enableComposer +
               ", tracking=" + this.tracking +
               '}';
    }

    public static class Builder extends FestivalBuilder<ChatRoom> {

        private ChatRoom room;

        private String roomId;
        private String streamURL;
        private Tracking tracking;
        private boolean enableStage;

        @Override
        public ChatRoom build() {
            final ChatRoom chatRoom = buildWithoutValidation();
            // Only the check matters here: the return value of validate is not used, and the same
            // instance built above is returned.
            StringUtils.validate(chatRoom);
            return chatRoom;
        }

        @Override
        public ChatRoom buildWithoutValidation() {
            // Each call makes a fresh instance and also keeps it in the room field, replacing the
            // one from any earlier call. Later setter calls change only the builder, not rooms
            // already returned.
            this.room = new ChatRoom();
            this.room.id = this.roomId;
            this.room.streamURL = this.streamURL;
            this.room.tracking = this.tracking;
            this.room.enableStage = this.enableStage;
            return this.room;
        }

        @Override
        public ChatRoom emptyBuild() {
            return new ChatRoom();
        }

        public ChatRoom.Builder setRoomId(final String roomId) {
            this.roomId = roomId;
            return this;
        }

        public ChatRoom.Builder setStreamURL(final String streamURL) {
            this.streamURL = streamURL;
            return this;
        }

        public ChatRoom.Builder setTracking(final Tracking tracking) {
            this.tracking = tracking;
            return this;
        }

        public ChatRoom.Builder setEnableStage(final boolean enableStage) {
            this.enableStage = enableStage;
            return this;
        }
    }
}
