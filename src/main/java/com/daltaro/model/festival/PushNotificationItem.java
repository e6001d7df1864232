package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * A push notification setting: its title and the preference key it switches (e.g.
 * "notification_mention").
 */
public class PushNotificationItem extends Entity {

    private static final long serialVersionUID = -1781950368701954884L;

    private String title;

    private String key;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }
}
