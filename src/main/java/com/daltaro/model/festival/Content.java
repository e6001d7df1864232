/*
 * Models a post, extending ContentReference with its text fields, media and room, filled either
 * from API JSON or through the Builder. Builder.build() passes the new instance through
 * StringUtils.validate, buildWithoutValidation skips that step, and emptyBuild returns a content
 * with only default values. The optimistic flag, the retry handle and the failure listener are
 * marked @JsonIgnore, so they are never read from or written to JSON; the retry and listener are
 * also transient. The listener is not part of the Builder, so it has to be set with
 * setPostFailedListener after building.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.Image;

import java.util.Map;

/**
 * A post of a forum, stage or content room: the ContentReference with its title, texts and media
 * (image, video, gif, link, text, sticker), the room it was posted in and the users it tags. An
 * optimistic content is one shown before the server has it; it keeps how to retry its posting and
 * whom to tell when the posting fails.
 */
public class Content extends ContentReference {

    private static final long serialVersionUID = 3656706726842062593L;

    private String title;

    private String description;

    @JsonProperty("room_id")
    private String roomId;

    @JsonProperty("app_id")
    private String appId;

    @JsonProperty("created_by")
    private String createdBy;

    /**
     * A primitive long, so it reads 0 when "released_at" is absent.
     */
    @JsonProperty("released_at")
    private long releasedAt;

    @JsonProperty("share_url")
    private String shareUrl;

    private String status;

    private String moderated;

    /**
     * Both flags default to false when their keys, "is_ugc" and "is_repost", are absent.
     */
    @JsonProperty("is_ugc")
    private boolean isUgc;

    @JsonProperty("is_repost")
    private boolean repost;

    /**
     * The users tagged in the text: the mention as written, to the user id. None until the
     * server has read the text, as for a post shown before it is sent.
     */
    @JsonProperty("user_tags")
    private Map<String, String> userTags = new java.util.HashMap<>();

    private Image image;

    private Video video;

    /**
     * gif reuses the Video type, so a GIF is read like a video, but from its own "gif" key.
     */
    private Video gif;

    private Link link;

    private Text text;

    private Sticker sticker;

    @JsonIgnore
    private boolean optimistic;

    @JsonIgnore
    private transient ForumContentRetry forumContentRetry;

    @JsonIgnore
    private transient PostFailedListener postFailedListener;

    /**
     * No-argument constructor; emptyBuild returns it, leaving each field at its default and
     * userTags as an empty map.
     */
    public Content() {
    }

    /**
     * super(builder) comes first so that ContentReference fills its own fields; this constructor
     * then copies the builder's values. userTags keeps the empty map from its initializer, and
     * postFailedListener stays null until setPostFailedListener is called.
     */
    private Content(Builder builder) {
        super(builder);
        title = builder.title;
        roomId = builder.roomId;
        appId = builder.appId;
        createdBy = builder.createdBy;
        releasedAt = builder.releasedAt;
        shareUrl = builder.shareUrl;
        status = builder.status;
        moderated = builder.moderated;
        isUgc = builder.isUgc;
        repost = builder.repost;
        image = builder.image;
        video = builder.video;
        gif = builder.gif;
        text = builder.text;
        sticker = builder.sticker;
        optimistic = builder.optimistic;
        forumContentRetry = builder.forumContentRetry;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRoomId() {
        return roomId;
    }

    public long getReleasedAt() {
        return releasedAt;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Map<String, String> getUserTags() {
        return userTags;
    }

    /**
     * Package-private, so only code in com.daltaro.model.festival reads the image through this
     * method.
     */
    Image getImage() {
        return image;
    }

    public Video getVideo() {
        return video;
    }

    public Video getGif() {
        return gif;
    }

    public Link getLink() {
        return link;
    }

    public Text getText() {
        return text;
    }

    public boolean isOptimistic() {
        return optimistic;
    }

    /**
     * Package-private like getImage. setForumContentRetry is public, so outside code can set the
     * retry handle, but only this package can read it through here.
     */
    ForumContentRetry getForumContentRetry() {
        return forumContentRetry;
    }

    public void setForumContentRetry(ForumContentRetry forumContentRetry) {
        this.forumContentRetry = forumContentRetry;
    }

    public PostFailedListener getPostFailedListener() {
        return postFailedListener;
    }

    public void setPostFailedListener(PostFailedListener postFailedListener) {
        this.postFailedListener = postFailedListener;
    }

    /**
     * Told when the posting of an optimistic content fails, with the way to retry it.
     */
    public interface PostFailedListener {

        /**
         * Receives the retry handle together with the content whose posting failed, so the
         * listener can offer a retry of that exact post.
         */
        void onPostingFailed(ForumContentRetry retry, Content content);
    }

    /**
     * Collects values through chained setters, each returning this. The generic arguments tie it
     * to ContentReference.Builder, so the build methods return Content.
     */
    public static class Builder extends ContentReference.Builder<Builder, Content> {

        private String title;
        private String roomId;
        private String appId;
        private String createdBy;
        private long releasedAt;
        private String shareUrl;
        private String status;
        private String moderated;
        private boolean isUgc;
        private boolean repost;
        private Image image;
        private Video video;
        private Video gif;
        private Text text;
        private Sticker sticker;
        private boolean optimistic;
        private ForumContentRetry forumContentRetry;

        @Override
        public Content build() {
            // Returns whatever StringUtils.validate returns for the new content;
            // buildWithoutValidation gives the instance without that call.
            return StringUtils.validate(new Content(this));
        }

        @Override
        public Content buildWithoutValidation() {
            return new Content(this);
        }

        @Override
        public Content emptyBuild() {
            // Ignores every value set on the builder.
            return new Content();
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder roomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder releasedAt(long releasedAt) {
            this.releasedAt = releasedAt;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder moderated(String moderated) {
            this.moderated = moderated;
            return this;
        }

        public Builder isUgc(boolean isUgc) {
            this.isUgc = isUgc;
            return this;
        }

        public Builder repost(boolean repost) {
            this.repost = repost;
            return this;
        }

        public Builder image(Image image) {
            this.image = image;
            return this;
        }

        public Builder video(Video video) {
            this.video = video;
            return this;
        }

        public Builder gif(Video gif) {
            this.gif = gif;
            return this;
        }

        public Builder text(Text text) {
            this.text = text;
            return this;
        }

        public Builder sticker(Sticker sticker) {
            this.sticker = sticker;
            return this;
        }

        /**
         * Named isOptimistic although it is a setter; it fills the optimistic flag that
         * Content.isOptimistic() returns.
         */
        public Builder isOptimistic(boolean optimistic) {
            this.optimistic = optimistic;
            return this;
        }

        public Builder forumContentRetry(ForumContentRetry forumContentRetry) {
            this.forumContentRetry = forumContentRetry;
            return this;
        }
    }
}
