/*
 * Binds one notification to its row view: bind stores the notification and marks its creator as
 * VIP or non-VIP, and onProfileClicked later opens that creator's profile, so bind must run first.
 */
package com.daltaro.presenters;

import com.daltaro.adapters.viewholders.NotificationView;
import com.daltaro.model.CreatedBy;
import com.daltaro.model.Notification;

public class NotificationItemPresenter {
    private NotificationView view;
    private Notification notification;

    public NotificationItemPresenter(NotificationView view) {
        this.view = view;
    }

    public void onProfileClicked() {
        CreatedBy user = notification.getCreatedBy();
        // A notification without a creator ignores the click.
        if (user != null) {
            view.startUserProfileActivity(user);
        }
    }

    public void bind(Notification notification) {
        this.notification = notification;
        if (notification.getCreatedBy().getVip().isActive()) {
            view.markUserVip();
        } else {
            view.markUserNonVip();
        }
    }
}
