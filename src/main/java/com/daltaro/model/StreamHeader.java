/*
 * Maps a stream header's JSON onto one of two profile header types, chosen by its "name" value.
 * Each type exposes TemplateImage buttons through getters that return the bound object, or null
 * when its key was absent. Both subtypes inherit the animatedBadge field and its getter from the
 * base type.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

// This annotation tells Jackson how to determine which subtype of StreamHeader to use when deserializing
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name", defaultImpl = StreamHeader.class)
// This annotation tells Jackson which values to look for when determining which subtype to use
@JsonSubTypes({
        // For example, {"name":"floatingProfile.streamHeader"} builds a FloatingProfileHeader. A
        // missing or unlisted name yields a plain StreamHeader through defaultImpl.
        @JsonSubTypes.Type(value = StreamHeader.StaticProfileHeader.class, name = "staticProfile.streamHeader"),
        @JsonSubTypes.Type(value = StreamHeader.FloatingProfileHeader.class, name = "floatingProfile.streamHeader")
})
public class StreamHeader extends Entity {

    private static final long serialVersionUID = 4889228452439748719L;
    // Declared protected on the base type so both subtypes share it. Unlike the subtype fields, it
    // has no @JsonProperty, so no explicit JSON key is given for it.
    protected AnimatedBadge animatedBadge;

    public AnimatedBadge getAnimatedBadge() {
        return animatedBadge;
    }

    /*********************
     * StaticProfileHeader
     *********************/
    // class:  staticProfile.streamHeader
    public static class StaticProfileHeader extends StreamHeader{

        static final long serialVersionUID = 4734224068262277143L;

        /**
         * The keys use underscores and must match the JSON exactly. The three buttons are separate
         * images, and each is null if its key is absent.
         */
        @JsonProperty("edit_profile_button")
        TemplateImage editProfileButton;
        @JsonProperty("follow_profile_button")
        TemplateImage followProfileButton;
        @JsonProperty("following_profile_button")
        TemplateImage followingProfileButton;

        public TemplateImage getFollowingProfileButton(){
            return followingProfileButton;
        }

        public TemplateImage getFollowProfileButton(){
            return followProfileButton;
        }

        public TemplateImage getEditProfileButton(){
            return editProfileButton;
        }

        @Override
        public String toString() {
            return "StaticProfileHeader{" +
                    "editProfileButton=" + editProfileButton +
                    ", followProfileButton=" + followProfileButton +
                    ", followingProfileButton=" + followingProfileButton +
                    '}';
        }
    }

    /*********************
     * FloatingProfileHeader
     *********************/
    // class:  floatingProfile.streamHeader
    public static class FloatingProfileHeader extends StreamHeader{

        static final long serialVersionUID = 2424009101067971819L;

        /**
         * The floating header has its own pair of button keys, distinct from the static header's,
         * so a theme must supply them under these names.
         */
        @JsonProperty("user_follow_floating_button")
        TemplateImage userFollowFloatingButton;
        @JsonProperty("user_following_floating_button")
        TemplateImage userFollowingFloatingButton;

        public TemplateImage getUserFollowFloatingButton(){
            return userFollowFloatingButton;
        }

        public TemplateImage getUserFollowingFloatingButton(){
            return userFollowingFloatingButton;
        }

        @Override
        public String toString() {
            return "FloatingProfileHeader{" +
                    "userFollowFloatingButton=" + userFollowFloatingButton +
                    ", userFollowingFloatingButton=" + userFollowingFloatingButton +
                    '}';
        }
    }

    // Fallback headers print only this fixed text, because this toString leaves out animatedBadge.
    @Override
    public String toString() {
        return "StreamHeader{}";
    }
}
