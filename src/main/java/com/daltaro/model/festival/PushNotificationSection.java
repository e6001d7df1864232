/*
 * Groups a section title with its list of PushNotificationItem settings, each naming a preference
 * key; both stay null when absent from the JSON.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

import java.util.List;

/**
 * A titled section of push notification settings.
 */
public class PushNotificationSection extends Entity {

    private static final long serialVersionUID = -7602490734908471134L;

    private String title;

    private List<PushNotificationItem> items;

    public String getTitle() {
        return title;
    }

    public List<PushNotificationItem> getItems() {
        return items;
    }
}
