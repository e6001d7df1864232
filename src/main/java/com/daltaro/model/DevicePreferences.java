/*
 * Holds one nullable flag for each kind of push notification. The flags are filled from JSON under
 * the @JsonProperty keys and changed through the setters. keyMap returns the same eight flags
 * keyed by those JSON names, for code that handles the preferences by key.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The push notification preferences of this device, one flag per kind of notification; null when
 * the server has none for it.
 */
public class DevicePreferences extends Entity {

    private static final long serialVersionUID = 5671559776907033474L;

    /**
     * A boxed Boolean rather than boolean, so a key absent from the JSON stays null and can be
     * told apart from an explicit false.
     */
    @JsonProperty("notification_creator_post")
    private Boolean notificationCreatorPost;

    @JsonProperty("notification_comment_post")
    private Boolean notificationCommentPost;

    @JsonProperty("notification_follow_post")
    private Boolean notificationFollowPost;

    @JsonProperty("notification_private_message")
    private Boolean notificationPrivateMessage;

    @JsonProperty("notification_new_follower")
    private Boolean notificationNewFollower;

    @JsonProperty("notification_tag_post")
    private Boolean notificationTagPost;

    @JsonProperty("notification_mention")
    private Boolean notificationMention;

    @JsonProperty("notification_like_post")
    private Boolean notificationLikePost;

    public Boolean getNotificationCreatorPost() {
        return notificationCreatorPost;
    }

    /**
     * Takes a primitive, so a setter can turn an unknown null flag into true or false but never
     * back to null. The same holds for each setter below.
     */
    public void setNotificationCreatorPost(boolean enabled) {
        notificationCreatorPost = enabled;
    }

    public Boolean getNotificationCommentPost() {
        return notificationCommentPost;
    }

    public void setNotificationCommentPost(boolean enabled) {
        notificationCommentPost = enabled;
    }

    public Boolean getNotificationFollowPost() {
        return notificationFollowPost;
    }

    public void setNotificationFollowPost(boolean enabled) {
        notificationFollowPost = enabled;
    }

    public Boolean getNotificationPrivateMessage() {
        return notificationPrivateMessage;
    }

    public void setNotificationPrivateMessage(boolean enabled) {
        notificationPrivateMessage = enabled;
    }

    public Boolean getNotificationNewFollower() {
        return notificationNewFollower;
    }

    public void setNotificationNewFollower(boolean enabled) {
        notificationNewFollower = enabled;
    }

    public Boolean getNotificationTagPost() {
        return notificationTagPost;
    }

    public void setNotificationTagPost(boolean enabled) {
        notificationTagPost = enabled;
    }

    public Boolean getNotificationMention() {
        return notificationMention;
    }

    public void setNotificationMention(boolean enabled) {
        notificationMention = enabled;
    }

    public Boolean getNotificationLikePost() {
        return notificationLikePost;
    }

    public void setNotificationLikePost(boolean enabled) {
        notificationLikePost = enabled;
    }

    /**
     * @return each preference by its key (the JSON key, e.g. "notification_mention"); a value is
     * null when unknown
     */
    public Map<String, Boolean> keyMap() {
        // A new map is built on each call, so changing it does not change this object. HashMap
        // accepts the null values of unknown flags.
        Map<String, Boolean> map = new HashMap<>();
        map.put("notification_creator_post", notificationCreatorPost);
        map.put("notification_comment_post", notificationCommentPost);
        map.put("notification_follow_post", notificationFollowPost);
        map.put("notification_private_message", notificationPrivateMessage);
        map.put("notification_new_follower", notificationNewFollower);
        map.put("notification_tag_post", notificationTagPost);
        // Example: for an object read from JSON with none of these keys, after
        // setNotificationMention(false), the map holds Boolean.FALSE for "notification_mention"
        // and null for the other seven keys.
        map.put("notification_mention", notificationMention);
        map.put("notification_like_post", notificationLikePost);
        return map;
    }
}
