/*
 * Wraps one page of notifications read from the "notifications" key; the list is returned as
 * parsed.
 */
package com.daltaro.model;

import java.util.List;

/**
 * A page of the notification list.
 */
public class NotificationsPayload extends Entity {

    private static final long serialVersionUID = -4193996939800161646L;

    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
