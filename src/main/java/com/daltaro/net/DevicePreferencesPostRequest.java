/*
 * Posts to the same path the get request reads, turning each of the eight Boolean preferences into
 * a form field through the put helper.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.DevicePreferences;

import java.util.Map;

/**
 * Saves the current user's push notification preferences. Each is sent under its
 * DevicePreferencesRequest.Type name as "true" or "false"; unset ones are left out. Yields the
 * preferences as stored.
 */
class DevicePreferencesPostRequest extends PostRequest<DevicePreferences> {

    private final DevicePreferences preferences;

    public DevicePreferencesPostRequest(DevicePreferences preferences) {
        super(DevicePreferences.class, true);
        this.preferences = preferences;
        setRequestUri(DevicePreferencesGetRequest.URI);
    }

    @Override
    protected Map<String, String> getParams() {
        // Capacity 8 gives one slot per preference. When some preferences are null, the map simply
        // holds fewer entries.
        Map<String, String> params = new ArrayMap<>(8);
        // Each line pairs a Type constant with its getter by hand. Adding a preference means
        // adding a line here, and a mismatched pair would send one setting under another's name.
        put(params, DevicePreferencesRequest.Type.notification_creator_post, preferences.getNotificationCreatorPost());
        put(params, DevicePreferencesRequest.Type.notification_comment_post, preferences.getNotificationCommentPost());
        put(params, DevicePreferencesRequest.Type.notification_follow_post, preferences.getNotificationFollowPost());
        put(params, DevicePreferencesRequest.Type.notification_private_message, preferences.getNotificationPrivateMessage());
        put(params, DevicePreferencesRequest.Type.notification_new_follower, preferences.getNotificationNewFollower());
        put(params, DevicePreferencesRequest.Type.notification_tag_post, preferences.getNotificationTagPost());
        put(params, DevicePreferencesRequest.Type.notification_mention, preferences.getNotificationMention());
        put(params, DevicePreferencesRequest.Type.notification_like_post, preferences.getNotificationLikePost());
        return params;
    }

    /**
     * Boolean.toString gives "true" or "false". For example, a notification mention preference of
     * TRUE becomes the field notification_mention=true, while a null value skips its key entirely.
     */
    private static void put(Map<String, String> params, DevicePreferencesRequest.Type type, Boolean value) {
        if (value != null) {
            params.put(type.name(), value.toString());
        }
    }
}
