package com.daltaro.net;

import com.daltaro.model.NotificationsPayload;

/**
 * The current user's notifications, from the "notification.list.URL" template.
 */
class NotificationsListRequest extends TemplateUrlGetRequest<NotificationsPayload> {

    public NotificationsListRequest(String url) {
        super(NotificationsPayload.class, true, new UriParser(url).parse());
    }
}
