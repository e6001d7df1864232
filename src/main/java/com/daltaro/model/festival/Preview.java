/*
 * Carries a preview as one of several payload kinds, media, text or url, tagged by a type string,
 * plus an in-memory bitmap with width and height values. Instances come either from the no-arg
 * constructor or from Builder, which copies its collected fields into a new Preview; build()
 * additionally passes the result through StringUtils.validate. The bitmap is excluded from both
 * JSON and Java serialization.
 */
package com.daltaro.model.festival;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;

public class Preview extends Entity {

    public static final String MEDIA = "media";

    public static final String OPTIMISTIC = "optimistic";

    public static final String TEXT = "text";

    public static final String URL = "url";

    private static final long serialVersionUID = -7145378658766126880L;

    /**
     * Marked ClassInvariant; build() hands the new instance to StringUtils.validate, while
     * buildWithoutValidation and the public setters bypass that step.
     */
    @ClassInvariant
    private Media media;

    private int optimisticHeight;

    /**
     * JsonIgnore keeps it out of JSON and transient keeps it out of Java serialization, so after
     * either round trip it is null and must be set again.
     */
    @JsonIgnore
    private transient Bitmap optimisticPostBitmap;

    private int optimisticWidth;

    private Text text;

    private String type;

    private UserUrl url;

    public Preview() {
    }

    /**
     * Copies each builder field once, so later builder calls do not alter an instance already
     * built; referenced objects such as Media stay shared.
     */
    private Preview(final Builder builder) {
        media = builder.media;
        optimisticHeight = builder.optimisticHeight;
        optimisticPostBitmap = builder.optimisticPostBitmap;
        optimisticWidth = builder.optimisticWidth;
        text = builder.text;
        type = builder.type;
        url = builder.url;
    }

    Media getMedia() {
        return media;
    }

    public void setMedia(final Media media) {
        this.media = media;
    }

    public int getOptimisticHeight() {
        return optimisticHeight;
    }

    public Bitmap getOptimisticPostBitmap() {
        return optimisticPostBitmap;
    }

    public void setOptimisticPostBitmap(final Bitmap optimisticPostBitmap) {
        this.optimisticPostBitmap = optimisticPostBitmap;
    }

    public int getOptimisticWidth() {
        return optimisticWidth;
    }

    @Type
    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public UserUrl getUrl() {
        return url;
    }

    public void setText(final Text text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Preview{"
                + "media=" + media
                + ", optimisticHeight=" + optimisticHeight
                + ", optimisticPostBitmap=" + optimisticPostBitmap
                + ", optimisticWidth=" + optimisticWidth
                + ", text=" + text
                + ", type='" + type + '\''
                + ", url=" + url
                + '}';
    }

    /**
     * No Retention annotation, so the default CLASS policy applies: the marker on getType and
     * Builder.type is kept in bytecode but cannot be read by reflection at runtime.
     */
    public @interface Type {
    }

    public static class Builder extends FestivalBuilder<Preview> {

        private Media media;

        private int optimisticHeight;

        private Bitmap optimisticPostBitmap;

        private int optimisticWidth;

        private Text text;

        @Type
        private String type;

        private UserUrl url;

        @Override
        public Preview build() {
            return StringUtils.validate(new Preview(this));
        }

        @Override
        public Preview buildWithoutValidation() {
            return new Preview(this);
        }

        /**
         * Ignores every value set on this builder and returns a bare Preview with null references
         * and zero width and height.
         */
        @Override
        public Preview emptyBuild() {
            return new Preview();
        }

        public Builder media(final Media media) {
            this.media = media;
            return this;
        }

        public Builder optimisticHeight(final int optimisticHeight) {
            this.optimisticHeight = optimisticHeight;
            return this;
        }

        public Builder optimisticPostBitmap(final Bitmap optimisticPostBitmap) {
            this.optimisticPostBitmap = optimisticPostBitmap;
            return this;
        }

        public Builder optimisticWidth(final int optimisticWidth) {
            this.optimisticWidth = optimisticWidth;
            return this;
        }

        public Builder text(final Text text) {
            this.text = text;
            return this;
        }

        public Builder type(final String type) {
            this.type = type;
            return this;
        }

        public Builder url(final UserUrl url) {
            this.url = url;
            return this;
        }
    }
}
