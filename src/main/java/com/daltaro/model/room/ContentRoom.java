/*
 * Describes a content room, the "content.room" subtype of Room. Its title, stream URL, description
 * and descriptions flag come only from Jackson, because there are no setters and the builder does
 * not touch them. The Builder produces an empty room with only the inherited vip flag copied in.
 * build then passes that room through StringUtils.validate and returns the same instance.
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.festival.FestivalBuilder;

public class ContentRoom extends Room {

    private static final long serialVersionUID = 9090106276906070150L;

    private String title;
    private String indexedStreamURL;
    private String description;
    @JsonProperty("enable.descriptions")
    private boolean descriptionsEnabled;

    public String getTitle() {
        return title;
    }

    public String getStreamUrl() {
        return indexedStreamURL;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDescriptionsEnabled() {
        return descriptionsEnabled;
    }

    @Override
    public String toString() {
        return "ContentRoom{" +
               "title='" + title + '\'' +
               ", indexedStreamURL'" + indexedStreamURL + '\'' +
               ", description='" + description + '\'' +
               ", descriptionsEnabled='" + descriptionsEnabled + '\'' +
               '}';
    }

    public static class Builder extends FestivalBuilder<ContentRoom> {
        private boolean vip;

        @Override
        public ContentRoom build() throws IllegalAccessException {
            final ContentRoom builtRoom = buildWithoutValidation();
            StringUtils.validate(builtRoom);

            return builtRoom;
        }

        @Override
        public ContentRoom buildWithoutValidation() {
            final ContentRoom entityContentRoom = emptyBuild();
            // Writes the protected vip field declared on Room, which the builder can reach because
            // Room is in the same package.
            entityContentRoom.vip = vip;
            return entityContentRoom;
        }

        @Override
        public ContentRoom emptyBuild() {
            return new ContentRoom();
        }

        public ContentRoom.Builder setVip(final boolean vip) {
            this.vip = vip;

            return this;
        }
    }
}
