/*
 * A JSON model of a content sequence whose "type" property picks the concrete class. "shelf" maps
 * to Shelf; "sequence", "stream" and any unlisted or missing type map to Sequence. Because the
 * type info is visible, the raw type string also lands in the type field. Equality and hashing use
 * only the id.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, visible = true, property = "type", defaultImpl = Sequence.class, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
        // A "header" type has no entry here, so it deserializes through defaultImpl as a Sequence.
        @JsonSubTypes.Type(value = Shelf.class, name = "shelf"),
        @JsonSubTypes.Type(value = Sequence.class, name = "sequence"),
        @JsonSubTypes.Type(value = Sequence.class, name = "stream"), })
public class AbstractSequence extends Entity {

    // These marker annotations have no members and source retention. They only label which strings
    // a method expects and enforce nothing.
    @Retention(RetentionPolicy.SOURCE)
    public @interface SequenceType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface SequenceSubtype {}

    public static final String TYPE_SHELF = "shelf";
    public static final String TYPE_SEQUENCE = "sequence";
    public static final String TYPE_HEADER = "header";
    public static final String TYPE_STREAM = "stream";

    public static final String SUBTYPE_MARQUEE = "marquee";
    public static final String SUBTYPE_FEATURED_PLAYLIST = "playlist";
    public static final String SUBTYPE_FEATUREDCOLLECTION = "featuredCollection";
    public static final String SUBTYPE_TRENDINGTOPIC = "trendingTopic";
    public static final String SUBTYPE_TRENDING_HASHTAG = "hashtag";
    public static final String SUBTYPE_TRENDING_USER = "user";

    private static final long serialVersionUID = -8560004607162739614L;

    protected String id;
    protected String name;
    protected String title;
    protected String type;
    protected String subtype;

    // streamId is never read from JSON. It is set only through setStreamId.
    @JsonIgnore
    protected String streamId;

    public String getId() {
        return id;
    }

    @SequenceType
    public String getType() {
        return type;
    }

    public void setType(@SequenceType String type) {
        this.type = type;
    }

    @SequenceSubtype
    public String getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes must match exactly, so a Shelf and a Sequence with the same id are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractSequence that = (AbstractSequence) o;

        // Two objects with null ids count as equal.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
