/*
 * Plain data record for a comment, bound to and from JSON by Jackson: the annotated fields map
 * snake_case keys such as asset_id and posted_at onto camelCase fields, and the media upload URL
 * and mention set are marked ignored for binding. Identity rests on the id alone, so equals and
 * hashCode ignore text, media and every other field. setUser is the only method that updates two
 * fields at once, copying the user's id into userId.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class Comment extends Entity {

    /**
     * Serialization version id; under Java serialization, changing it stops earlier serialized
     * forms from loading.
     */
    private static final long serialVersionUID = -6052232798405459925L;

    @JsonProperty("asset_id")
    private String assetId;
    /**
     * Primitive, so a JSON document without this key leaves it at 0.
     */
    private int flags;
    private String id;
    private List<Media> media;
    @JsonProperty("media_type")
    private MediaType mediaType;
    /**
     * Ignored for JSON binding, so this value is set only through setMediaUploadUrl.
     */
    @JsonIgnore
    private String mediaUploadUrl;
    @JsonProperty("media_url")
    private String mediaUrl;
    @JsonIgnore
    private Set<Mention> mentions = new HashSet<>();
    @JsonProperty("parent_id")
    private String parentId;
    @JsonProperty("posted_at")
    private Date postedAt;
    /**
     * Boxed Float, so a missing realtime key stays null instead of becoming 0.0.
     */
    @JsonProperty("realtime")
    private Float realTime;
    @JsonProperty("sequence_id")
    private String sequenceId;
    /**
     * Primitive, so a missing should_autoplay key reads as false.
     */
    @JsonProperty("should_autoplay")
    private boolean shouldAutoplay;
    private String text;
    @JsonProperty("thumbnail_url")
    private String thumbnailUrl;
    /**
     * Kept alongside userId; the two are synchronised only when setUser is called.
     */
    private com.daltaro.model.festival.User user;
    @JsonProperty("user_id")
    private String userId;

    public Comment() {
    }

    /**
     * Returns the live set held by this comment, so anything a caller adds or removes changes this
     * object and its toString output.
     */
    public Set<Mention> getPersistableMentions() {
        return mentions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public com.daltaro.model.festival.User getUser() {
        return user;
    }

    /**
     * user is assigned before user.getId() runs, so passing null stores null and then throws
     * NullPointerException, leaving userId at its old value.
     */
    public void setUser(com.daltaro.model.festival.User user) {
        this.user = user;
        userId = user.getId();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * No setter exists for mediaUrl; the annotated field lets Jackson fill it.
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaUploadUrl() {
        return mediaUploadUrl;
    }

    public void setMediaUploadUrl(String mediaUploadUrl) {
        this.mediaUploadUrl = mediaUploadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Date getPostedAt() {
        return postedAt;
    }

    public void setPostedAt(Date postedAt) {
        this.postedAt = postedAt;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public Float getRealTime() {
        return realTime;
    }

    public void setRealTime(Float realTime) {
        this.realTime = realTime;
    }

    /**
     * Returns the held list reference, which may be null when no media was bound.
     */
    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public boolean isShouldAutoplay() {
        return shouldAutoplay;
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so a subclass instance never equals a plain Comment
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        // Compares ids only, with null treated as a value: ids "a" and "a" give true, null and
        // null give true, null and "a" give false.
        return !(id != null ? !id.equals(comment.id) : comment.id != null);

    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every comment without an id hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Concatenates every field, including nested media, mentions and user through their own
        // toString.
        return "Comment{" +
                "assetId='" + assetId + '\'' +
                ", flags=" + flags +
                ", id='" + id + '\'' +
                ", media=" + media +
                ", mediaType=" + mediaType +
                ", mediaUploadUrl='" + mediaUploadUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mentions=" + mentions +
                ", parentId='" + parentId + '\'' +
                ", postedAt=" + postedAt +
                ", realTime=" + realTime +
                ", sequenceId='" + sequenceId + '\'' +
                ", shouldAutoplay=" + shouldAutoplay +
                ", text='" + text + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                '}';
    }
}
