/*
 * Maps a shelf theme's JSON onto one of three typed holders, chosen by the object's "name" value,
 * and exposes its colors, fonts, backgrounds and icons through getters. Color getters unwrap the
 * bound Color to an int through Color.getColor. Font, background and image getters hand back the
 * bound object unchanged.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

// This annotation tells Jackson how to determine which subtype of ShelfTheme to use when deserializing
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name", defaultImpl = ShelfTheme.class)
// This annotation tells Jackson which values to look for when determining which subtype to use
@JsonSubTypes({
        // Names must match exactly. For example, {"name":"trending.shelf"} builds a TrendingShelf,
        // while a missing name or one outside these three yields a plain ShelfTheme through the
        // defaultImpl above.
        @JsonSubTypes.Type(value = ShelfTheme.ListShelf.class, name = "list.shelf"),
        @JsonSubTypes.Type(value = ShelfTheme.TrendingShelf.class, name = "trending.shelf"),
        @JsonSubTypes.Type(value = ShelfTheme.TrendingTopicShelf.class, name = "trendingTopic.shelf")
})
public class ShelfTheme extends Entity {

    // Fixes the serialization version. Changing it stops instances serialized under the old value
    // from being read back.
    private static final long serialVersionUID = 8300194071710188803L;

    /**************
     * ListShelf
     **************/
    // class:  list.shelf
    public static class ListShelf extends ShelfTheme {

        private static final long serialVersionUID = 6874752157279743755L;

        @JsonProperty("color.accent")
        Color colorAccent;
        @JsonProperty("color.text")
        Color colorText;
        @JsonProperty("color.link")
        Color colorLink;
        @JsonProperty("color.standard.textPost")
        Color colorStandardTextpost;
        @JsonProperty("font.paragraph")
        Font fontParagraph;
        @JsonProperty("font.label2")
        Font fontLabel2;
        @JsonProperty("font.label3")
        Font fontLabel3;
        @JsonProperty("font.header")
        Font fontHeader;
        /**
         * background and loadingBackground are two independent keys, each bound to its own
         * Background. Either one is null when its key is absent from the JSON.
         */
        @JsonProperty("background")
        Background background;
        @JsonProperty("loadingBackground")
        Background loadingBackground;

        /**
         * Unwraps the bound Color to an int. The key must have been present, since a null field
         * makes this dereference throw a NullPointerException. The same holds for every color
         * getter in this file.
         */
        public int getColorAccent() {
            return colorAccent.getColor();
        }

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorLink() {
            return colorLink.getColor();
        }

        public int getColorStandardTextpost() {
            return colorStandardTextpost.getColor();
        }

        /**
         * Font getters return the bound object as is, or null when its key was missing, so the
         * caller has to choose any fallback.
         */
        public Font getFontLabel3() {
            return fontLabel3;
        }

        public Font getFontLabel2() {
            return fontLabel2;
        }

        public Font getFontParagraph() {
            return fontParagraph;
        }

        public Font getFontHeader() {
            return fontHeader;
        }

        public Background getBackground() {
            return background;
        }

        public Background getLoadingBackground() {
            return loadingBackground;
        }

        @Override
        public String toString() {
            // Builds a debug string by concatenation, so a null field prints as "null" instead of
            // throwing, unlike the color getters.
            return "ListShelf{" +
                    "background=" + background +
                    ", fontLabel3=" + fontLabel3 +
                    ", colorText=" + colorText +
                    ", fontParagraph=" + fontParagraph +
                    ", colorLink=" + colorLink +
                    ", fontHeader=" + fontHeader +
                    ", colorAccent=" + colorAccent +
                    ", loadingBackground=" + loadingBackground +
                    ", fontLabel2=" + fontLabel2 +
                    ", colorStandardTextpost=" + colorStandardTextpost +
                    '}';
        }
    }

    /**************
     * TrendingShelf
     **************/
    // class:  trending.shelf
    public static class TrendingShelf extends ShelfTheme {

        private static final long serialVersionUID = -2579544496203005584L;

        @JsonProperty("color.text")
        private Color colorText;
        @JsonProperty("color.link")
        private Color colorLink;
        /**
         * color.link.secondary and color.text.secondary are separate keys from color.link and
         * color.text, and each is bound to its own Color.
         */
        @JsonProperty("color.link.secondary")
        private Color colorLinkSecondary;
        @JsonProperty("color.accent")
        private Color colorAccent;
        @JsonProperty("color.text.secondary")
        private Color colorTextSecondary;
        @JsonProperty("color.standard.textPost")
        private Color colorStandardTextPost;
        @JsonProperty("font.header")
        private Font fontHeader;
        @JsonProperty("font.heading2")
        private Font fontHeading2;
        @JsonProperty("font.heading4")
        private Font fontHeading4;
        @JsonProperty("font.label2")
        private Font fontLabel2;
        @JsonProperty("font.paragraph")
        private Font fontParagraph;
        /**
         * The icon keys use underscores instead of dots. As with the other keys, the string must
         * match the JSON key exactly.
         */
        @JsonProperty("follow_user_icon")
        private BackendImage followUserIcon;
        @JsonProperty("followed_user_icon")
        private BackendImage followedUserIcon;
        @JsonProperty("followed_user_background_icon")
        private BackendImage followedUserBackgroundIcon;
        @JsonProperty("background")
        private Background background;
        @JsonProperty("loadingBackground")
        private Background loadingBackground;

        public int getColorAccent() {
            return colorAccent.getColor();
        }

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorLink() {
            return colorLink.getColor();
        }

        public int getColorTextSecondary() {
            return colorTextSecondary.getColor();
        }

        public int getColorStandardTextPost() {
            return colorStandardTextPost.getColor();
        }

        public int getColorLinkSecondary() {
            return colorLinkSecondary.getColor();
        }

        public Font getFontHeading2() {
            return fontHeading2;
        }

        public Font getFontHeading4() {
            return fontHeading4;
        }

        public Font getFontLabel2() {
            return fontLabel2;
        }

        public Font getFontParagraph() {
            return fontParagraph;
        }

        public Font getFontHeader() {
            return fontHeader;
        }

        public Background getBackground() {
            return background;
        }

        public Background getLoadingBackground() {
            return loadingBackground;
        }

        /**
         * Returns the bound BackendImage, or null if its key was absent.
         */
        public BackendImage getFollowUserIcon() {
            return followUserIcon;
        }

        public BackendImage getFollowedUserIcon() {
            return followedUserIcon;
        }

        @Override
        public String toString() {
            return "TrendingShelf{" +
                    "background=" + background +
                    ", fontHeading4=" + fontHeading4 +
                    ", colorText=" + colorText +
                    ", fontLabel2=" + fontLabel2 +
                    ", fontHeader=" + fontHeader +
                    ", fontHeading2=" + fontHeading2 +
                    ", colorLinkSecondary=" + colorLinkSecondary +
                    ", colorAccent=" + colorAccent +
                    ", colorLink=" + colorLink +
                    ", followUserIcon=" + followUserIcon +
                    ", followedUserIcon=" + followedUserIcon +
                    ", followedUserBackgroundIcon=" + followedUserBackgroundIcon +
                    ", loadingBackground=" + loadingBackground +
                    ", fontParagraph=" + fontParagraph +
                    ", colorTextSecondary=" + colorTextSecondary +
                    ", colorStandardTextPost=" + colorStandardTextPost +
                    '}';
        }
    }

    /**************
     * TrendingTopicShelf
     **************/
    // class:  trendingTopic.shelf
    public static class TrendingTopicShelf extends ShelfTheme {

        private static final long serialVersionUID = 1175774862558980070L;

        /**
         * Binds only four keys, so theme keys such as color.link or font.header have no field on
         * this type.
         */
        @JsonProperty("color.text")
        private Color colorText;
        @JsonProperty("font.label1")
        private Font fontLabel1;
        @JsonProperty("font.label2")
        private Font fontLabel2;
        @JsonProperty("background")
        private Background background;

        public int getColorText() {
            return colorText.getColor();
        }

        public Font getFontLabel1() {
            return fontLabel1;
        }

        public Font getFontLabel2() {
            return fontLabel2;
        }

        public Background getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "TrendingTopicShelf{" +
                    "background=" + background +
                    ", fontLabel1=" + fontLabel1 +
                    ", colorText=" + colorText +
                    ", fontLabel2=" + fontLabel2 +
                    '}';
        }
    }

    // The base type has no fields, so a theme that fell back to defaultImpl prints only this fixed
    // text.
    @Override
    public String toString() {
        return "ShelfTheme{}";
    }
}
