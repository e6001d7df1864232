package com.daltaro.net;

/**
 * The push notification preferences of the device. Each Type constant's name is the key it is
 * stored and sent under.
 */
public final class DevicePreferencesRequest {

    public enum Type {
        notification_creator_post,
        notification_comment_post,
        notification_follow_post,
        notification_private_message,
        notification_new_follower,
        notification_tag_post,
        notification_mention,
        notification_like_post
    }

    private DevicePreferencesRequest() {
    }
}
