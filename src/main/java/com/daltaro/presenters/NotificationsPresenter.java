/*
 * Drives the notifications screen: start applies the screen configuration looked up by the view's
 * class, shows a spinner, requests the notification list and pings the screen's view-tracking
 * URLs. The request reports back through NotificationsCallback, which hides the spinner and then
 * either hands the list to the view or logs the error. markAllRead sends a separate request with
 * no callback, and trackScreenView only records a room name with ChatRoomTracker.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Notification;
import com.daltaro.model.NotificationsPayload;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.mvp.view.NotificationsView;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.ChatRoomTracker;

import java.util.List;

public class NotificationsPresenter {
    private Model model;
    private NotificationsView view;
    private NetworkResources networkResources;

    public NotificationsPresenter(NotificationsView view) {
        this.view = view;
        this.model = Model.getInstance();
        this.networkResources = ComponentFacade.getNetworkResources();
    }

    public void start() {
        // Without a configured screen the view keeps its defaults, but the spinner and the list
        // request still go ahead.
        Screen.NotificationsScreen screenModel = model.getComponent(view.getClass());
        if (screenModel != null) {
            view.setScreen(screenModel);
            view.setBackground(screenModel.getBackground());
            view.setupToolbar(screenModel.getTitle(), ComponentFacade.getNavBarBackgroundColor());
        }
        view.showSpinner();
        loadNotifications();

        // Tracking is sent right after the request is issued, not after it completes.
        if (screenModel != null) {
            Requests.sendTrackingPing(screenModel.getTracking().getComponentViewTrackingUrls());
        }
    }

    public void trackScreenView() {
        ChatRoomTracker.getInstance().setRoom("in_app_notification");
    }

    public void loadNotifications() {
        String url = networkResources.getNotificationListURL();
        Requests.getNotificationsList(new NotificationsCallback(this), url);
    }

    public void markAllRead() {
        String url = networkResources.getNotificationMarkAllReadURL();
        Requests.markAllNotificationsRead(url);
    }

    /**
     * The presenter given to RequestCallback comes back as callingModule; the two overrides cast
     * it and the payload to their concrete types before delegating to the typed handlers.
     */
    static class NotificationsCallback extends RequestCallback {

        public NotificationsCallback(NotificationsPresenter callingModule) {
            super(callingModule);
        }

        protected void handlePayload(NotificationsPayload payload, NotificationsPresenter presenter) {
            List<Notification> notificationsList = payload.getNotifications();
            // The spinner is hidden before the list is shown; handleFailure hides it as well when
            // it has a presenter.
            presenter.view.disableSpinner();
            presenter.view.showNotification(notificationsList);
        }

        protected void handleFailure(ApiException exception, NotificationsPresenter presenter) {
            if (null != presenter) {
                presenter.view.disableSpinner();
                StringUtils.logError(exception);
            }
        }

        @Override
        protected void onSuccessCalled(Object object, Object callingModule) {
            handlePayload((NotificationsPayload) object, (NotificationsPresenter) callingModule);
        }

        @Override
        protected void onFailureCalled(ApiException e, Object callingModule) {
            handleFailure(e, (NotificationsPresenter) callingModule);
        }
    }
}
