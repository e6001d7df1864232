/*
 * Drives the side-navigation forum screen. The constructor reads the screen and user from the
 * shared Model, sets up the avatar and drawer, subscribes a weakly held section callback to
 * EventBus types 0 and 1 and listens to the MAIN_STAGE and ACCOUNT_UPDATE events, then may show
 * the quick tour. Section events from the bus update the current section, the drawer, the stage,
 * the composer and the title, and they store a tracking URL. onScreenShown later uses that state
 * to show coachmarks, fetch the unread count (delivered back through onNotificationCount), send
 * the tracking ping and set the chat room. unregisterListeners undoes every registration the
 * constructor makes and must be called by the owner.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.mvp.view.NavigationDrawerView;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.net.Requests;
import com.daltaro.net.UnreadNotificationCountCallback;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.ForumCallbacks;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainPresenter implements Model.ModelListener, OptimistPostCallback,
        UnreadNotificationCountCallback.NotifcationCountDelegate {

    private NavigationDrawerView view;

    /**
     * Handed out through getListener; it reaches this presenter only through a weak reference, so
     * holders of the listener do not keep the presenter alive.
     */
    private ForumCallbacks.ForumErrorListener listener = new WeakForumListener(this);

    /**
     * Guards against showing the first-time tour more than once for this presenter instance.
     */
    private boolean quickTourShown = false;

    private ForumCallbacks.ForumChatAppendListener feedPresenter;

    NetworkResources networkResources;
    String userId;

    private Screen.ForumScreen forumScreen;

    private Model model;

    ForumSectionCallback sectionCallback;

    private String currentSection;
    /**
     * Stays null until a section event sets it; while null, sendTrackingPing falls back to the
     * main forum screen's view-tracking URLs.
     */
    private String pendingTrackingPage;

    public MainPresenter(NavigationDrawerView view, ForumCallbacks.ForumChatAppendListener listener) {
        this.view = view;
        model = Model.getInstance();
        // Looks up the scaffold registered for the view's concrete class and keeps its main forum
        // screen, whose id selects the coachmark in onScreenShown.
        forumScreen = ((Scaffold.SideNavScaffold) model.getComponent(view.getClass())).getMainForumScreen();
        feedPresenter = listener;
        model = Model.getInstance();
        networkResources = ComponentFacade.getNetworkResources();
        // Read once here; ACCOUNT_UPDATE events refresh the avatar but not this id.
        userId = model.getUserLogin().getId();

        setupAvatar();

        openDrawerOnLaunch();

        // Both event types go to the same handler, which ignores the response type; the callback
        // holds the presenter weakly so the singleton bus does not keep it alive.
        sectionCallback = new ForumSectionCallback(this);
        EventBus eventBus = EventBus.getInstance();
        eventBus.register(0, sectionCallback);
        eventBus.register(1, sectionCallback);

        // Default section until a section event arrives; onScreenShown reports it to
        // ChatRoomTracker.
        currentSection = "main";

        Model.getInstance().addListener(this, Model.Event.MAIN_STAGE);
        Model.getInstance().addListener(this, Model.Event.ACCOUNT_UPDATE);

        maybeShowQuickTour();
    }

    private void maybeShowQuickTour() {
        // consumeQuickTourFlag is last on purpose: it clears the stored welcome flag, so with
        // short-circuiting the flag is only cleared when tours exist and the tour has not already
        // been shown here.
        if (!StringUtils.isEmpty(ComponentFacade.getQuickTours()) && !quickTourShown &&
                consumeQuickTourFlag()) {
            quickTourShown = true;
            view.showFTUE();
        }
    }

    @Override
    public void optimisticallyPostToFeed(ViewedContent viewedContent) {
        // Forwards to the feed listener given to the constructor.
        getFeedPresenter().appendViewedContent(viewedContent, true);
    }

    @Override
    public void onNotificationCount(int notificationCount) {
        // Reached through the UnreadNotificationCountCallback created in fetchUnreadCount.
        updateNotificationBadge(notificationCount);
    }

    /**
     * Removes exactly the bus types and model events registered in the constructor; without it the
     * Model keeps calling this presenter.
     */
    public void unregisterListeners() {
        EventBus eventBus = EventBus.getInstance();
        eventBus.unregister(0, sectionCallback);
        eventBus.unregister(1, sectionCallback);
        Model.getInstance().removeListener(this, Model.Event.MAIN_STAGE);
        Model.getInstance().removeListener(this, Model.Event.ACCOUNT_UPDATE);
    }

    public void onScreenShown() {
        String screenId = forumScreen.getId();
        List<Coachmark> coachmarks = ComponentFacade.getCoachmarks();

        view.showCoachmark(screenId, coachmarks);

        fetchUnreadCount();
        // pendingTrackingPage is not cleared after sending, so each later show of the screen pings
        // the same section URL again.
        sendTrackingPing(pendingTrackingPage);
        ChatRoomTracker.getInstance().setRoom(currentSection);
    }

    public ForumCallbacks.ForumErrorListener getListener() {
        return listener;
    }

    public void refreshUserLogin() {
        UserLogin userLogin = model.getUserLogin();
        // With no login, nothing is navigated.
        if (userLogin != null) {
            navigateToRightNav(userLogin);
        }
    }

    /**
     * Returns true at most once per stored setting: if isPlayWelcome is true it returns true and
     * writes false, so the next call returns false.
     */
    private boolean consumeQuickTourFlag() {
        boolean ftueConsumed = false;
        UserSettings userSettings = UserSettings.getInstance();
        if (userSettings.isPlayWelcome()) {
            ftueConsumed = true;
            userSettings.setPlayWelcome(false);
        }
        return ftueConsumed;
    }

    private void setStageEnabled(boolean enabled) {
        if (enabled) {
            view.enableStage();
        } else {
            view.disableStage();
        }
    }

    private void setComposerEnabled(boolean enabled) {
        if (enabled) {
            view.enableComposer();
        } else {
            view.disableComposer();
        }
    }

    private void setTitleAndLogo(String iconUri) {
        // The title is set from the icon URI; a non-empty URI turns the title logo off, while an
        // empty or null one turns it on.
        view.setTitle(iconUri);
        if (!StringUtils.isEmpty(iconUri)) {
            view.disableTitleLogo();
        } else {
            view.enableTitleLogo();
        }
    }

    void sendTrackingPing(String trackingUrl) {
        // A null URL means no section has been chosen yet, so the main forum screen's own view
        // URLs are sent instead.
        if (trackingUrl != null) {
            Requests.sendTrackingPing(trackingUrl);
        } else {
            Requests.sendTrackingPing(ComponentFacade.getMainForumScreen().getTracking()
                    .getComponentViewTrackingUrls());
        }
    }

    private void fetchUnreadCount() {
        // The callback wraps this presenter as its delegate, so the count arrives asynchronously
        // at onNotificationCount.
        Requests.getUnreadNotificationCount(new
                        UnreadNotificationCountCallback<>(this),
                networkResources.getNotificationUnreadCountURL());

    }

    private void updateNotificationBadge(final int count) {
        view.updateNotificationBadge(count);
    }

    /**
     * Called by ForumSectionCallback so the next onScreenShown sends this URL.
     */
    protected void setPendingTrackingPage(String trackingUrl) {
        pendingTrackingPage = trackingUrl;
    }

    private void navigateToRightNav(User user) {
        view.navigateToRightNav(user);
    }

    private void openDrawerOnLaunch() {
        Scaffold.SideNavScaffold sideNavScaffold = (Scaffold.SideNavScaffold)
                model.getComponent(view.getClass());

        // A missing scaffold or a false launch flag leaves the drawer closed.
        if (sideNavScaffold != null && sideNavScaffold.isShowListMenuOnLaunch()) {
            view.openDrawer();
        }
    }

    private ForumCallbacks.ForumChatAppendListener getFeedPresenter() {
        return feedPresenter;
    }

    private void setupAvatar() {
        UserLogin userLogin = model.getUserLogin();
        if (userLogin != null) {
            // A non-empty asset value selects the preview avatar; otherwise the initials-style
            // default is built from the user's name.
            if (!StringUtils.isEmpty(FestivalComponentFacade.getAssets(userLogin))) {

                Preview preview = FestivalComponentFacade.getPreview(userLogin);
                view.setupRightNavAvatar(preview);
            } else {
                view.setDefaultRightNavAvatar(userLogin.getName());
            }
            // The VIP check is independent of which avatar was chosen.
            if (userLogin.getVip().isActive()) {
                view.markUserVip();
            }
        }
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object result) {
        // The MAIN_STAGE result is cast to MainStageAlert, ACCOUNT_UPDATE re-runs setupAvatar, and
        // other events are ignored.
        if (event == Model.Event.MAIN_STAGE) {
            view.updateMainStage((MainStageAlert) result);
        } else if (event == Model.Event.ACCOUNT_UPDATE) {
            setupAvatar();
        }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable cause) {
        // Failures for either subscribed event go to the shared error handler.
        StringUtils.handleError(cause);
    }

    /**
     * Static and weakly referencing so that the EventBus registration alone cannot keep the
     * presenter reachable.
     */
    static class ForumSectionCallback implements EventBus.EventListener {

        private WeakReference<MainPresenter> presenter;

        private ForumSectionCallback(MainPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void onEvent(int responseType, EventBus.EventData data) {
            MainPresenter viewPresenter = presenter.get();

            // Ignored once the presenter has been collected or when the event has no data.
            if (viewPresenter != null && data != null) {
                String trackingUrl = data.getTag();
                viewPresenter.currentSection = data.getButtonText();
                viewPresenter.view.closeDrawer();
                // The dismissible flag drives the stage and the featured flag drives the composer.
                viewPresenter.setStageEnabled(data.isDismissible());
                viewPresenter.setComposerEnabled(data.isFeatured());
                viewPresenter.setTitleAndLogo(data.getIconUrl());
                ChatRoomTracker.getInstance().setRoom(viewPresenter.currentSection);
                // The URL is stored, not sent; the ping goes out on the next onScreenShown.
                viewPresenter.setPendingTrackingPage(trackingUrl);
            }
        }
    }

    /**
     * Static class holding a weak reference, so the error listener handed out by getListener does
     * not pin the presenter.
     */
    private static class WeakForumListener implements ForumCallbacks.ForumErrorListener {

        private WeakReference<MainPresenter> presenter;

        private WeakForumListener(MainPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void reportError(int errorResponseID, String errorString) {
        }
    }
}
