/*
 * Presents one chat room's stage screen, with its stage, composer, title and close button.
 * Construction looks up the forum screen by the view's class, applies the room's own settings and
 * dispatches the room's stream request on event id 0. start then subscribes to MAIN_STAGE model
 * events and to event id 2. An id-2 event swaps in another feed through applyStageRequest, and
 * onCloseClicked either restores the room with initStage or navigates back, depending on the flag
 * that request set.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.mvp.view.StageComposerView;
import com.daltaro.net.Requests;
import com.daltaro.utils.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class StagePresenter {
    private Screen.ForumScreen forumScreen;
    private StageComposerView view;
    private Model model = Model.getInstance();
    private Model.ModelListener modelListener;
    private WeakStageActionListener actionListener;
    /**
     * Set only by applyStageRequest and reset by initStage; decides what onCloseClicked does.
     */
    boolean closeButtonEnabled;
    /**
     * Outer switch for the stage: Java starts it as false, so the stage stays disabled until
     * updateStageEnabled(true) is called, whatever the room or request allows.
     */
    boolean stageEnabled;
    ChatRoom chatRoom;

    public StagePresenter(StageComposerView view, ChatRoom chatRoom) {
        // A forum screen must exist for this view class, since applyBackground, setupComposer and
        // showCoachmarks read it without a check.
        this.forumScreen =  model.getComponent(view.getClass());
        this.view = view;
        this.chatRoom = chatRoom;
        this.modelListener = new WeakStageModelListener(this);
        this.actionListener = new WeakStageActionListener(this);

        // initStage runs here, so the room's stream is dispatched before start registers any
        // listener.
        initStage();
        applyBackground();
        setupComposer();
    }

    public void start() {
        model.addListener(modelListener, Model.Event.MAIN_STAGE);
        EventBus.getInstance().register(2, actionListener);
        // Coachmarks are requested on every start.
        showCoachmarks();
    }

    public void stop() {
        // Removes the model listener for MAIN_STAGE only, the one event start adds.
        model.removeListener(modelListener, Model.Event.MAIN_STAGE);
        EventBus.getInstance().unregister(2, actionListener);
    }

    public void updateStageEnabled(boolean stageEnabled) {
        this.stageEnabled = stageEnabled;
        // Reapplies using the room's own stage setting, not the setting of the last request.
        applyStageEnabled(chatRoom.isEnableStage());
    }

    public void onCloseClicked() {
        // True only after a closeable request; initStage then shows the room again and clears the
        // flag, so a second click navigates back.
        if (closeButtonEnabled) {
            initStage();
        } else {
            view.navigateBack();
        }
    }

    public void trackImpression(boolean isVisible, boolean hasWindowFocus) {
        if (isVisible && hasWindowFocus) {
            // Impressions are pinged only while the view is both visible and focused, using the
            // room's view-tracking URLs.
            Requests.sendTrackingPing(chatRoom.getTracking().getComponentViewTrackingUrls());
        }
    }

    void onMainStageAlert(MainStageAlert mainStageAlert) {
        view.updateMainStage(mainStageAlert);
    }

    void applyStageEnabled(boolean stageEnabled) {
        // Both must be true: if the room allows the stage but updateStageEnabled has not yet
        // passed true, disableStage is called.
        if (stageEnabled && this.stageEnabled) {
            view.enableStage();
        } else {
            view.disableStage();
        }
    }

    void applyComposerEnabled(boolean composerEnabled) {
        if (composerEnabled) {
            view.enableComposer();
        } else {
            view.disableComposer();
        }
    }

    void applyTitle(String title) {
        view.setTitle(title);
    }

    private void applyBackground() {
        Background background = forumScreen.getBackground();
        view.setBackground(background);
    }

    void showCoachmarks() {
        List<Coachmark> model = ComponentFacade.getCoachmarks();
        String id = forumScreen.getId();
        view.showCoachmark(id, model);
    }

    void dispatchStreamRequest() {
        String streamRoom = chatRoom.getId();
        String defaultUrl = chatRoom.getStreamURL();
        // The room id travels as button text and the room's stream URL as name, the same fields
        // SideNavPresenter fills for chat room events.
        EventBus.EventData eventData = new EventBus.EventData()
                .setButtonText(streamRoom)
                .setName(defaultUrl);
        EventBus.getInstance().dispatch(0, eventData);
    }

    void setupComposer() {
        Screen.ComposerScreen composerScreen = forumScreen.getComposer();
        view.setupComposer(composerScreen, forumScreen.getNetworkResources());
    }

    void initStage() {
        applyTitle(chatRoom.getTitle());
        applyStageEnabled(chatRoom.isEnableStage());
        applyComposerEnabled(chatRoom.isEnableComposer());
        // The close button is hidden and its flag cleared before the dispatch, so returning to the
        // room always ends in the non-closeable state.
        view.disableCloseButton();
        closeButtonEnabled = false;
        dispatchStreamRequest();
    }

    /**
     * The close button is always shown here. Whether close restores the room depends only on
     * eventData.isEnabled(), which marks a closeable request.
     */
    void applyStageRequest(EventBus.EventData eventData) {
        // Fields are read as title, stage enabled and composer enabled, the roles SideNavPresenter
        // fills them in.
        applyTitle(eventData.getIconUrl());
        applyStageEnabled(eventData.isDismissible());
        applyComposerEnabled(eventData.isFeatured());
        view.setCloseButton();
        closeButtonEnabled = eventData.isEnabled();
        dispatchStageRequest(eventData);
    }

    private void dispatchStageRequest(EventBus.EventData data) {
        // The ping uses the room's hashtag-feed-view list, not the request's own tracking tag, and
        // then the same data is dispatched again on id 0 unchanged.
        List<String> trackingUrls = chatRoom.getTracking().getHashtagFeedView();
        sendTrackingPings(trackingUrls);
        EventBus.getInstance().dispatch(0, data);
    }

    private void sendTrackingPings(List<String> trackingUrls) {
        if (!StringUtils.isEmpty(trackingUrls)) {
            // Only the first URL is pinged; a list that StringUtils.isEmpty reports as empty sends
            // nothing.
            Requests.sendTrackingPing(trackingUrls.get(0));
        }
    }

    static class WeakStageActionListener implements EventBus.EventListener {
        private WeakReference<StagePresenter> presenterRef;

        WeakStageActionListener(StagePresenter stagePresenter) {
            presenterRef = new WeakReference<>(stagePresenter);
        }

        @Override
        public void onEvent(int id, EventBus.EventData data) {
            StagePresenter stagePresenter = presenterRef.get();
            // The id is checked here as well as at registration, so only id-2 data reaches
            // applyStageRequest.
            if (null != stagePresenter && data != null && 2 == id) {
                stagePresenter.applyStageRequest(data);
            }
        }
    }

    static class WeakStageModelListener implements Model.ModelListener {
        private WeakReference<StagePresenter> presenterRef;

        WeakStageModelListener(StagePresenter stagePresenter) {
            this.presenterRef = new WeakReference<>(stagePresenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object payload) {
            StagePresenter stagePresenter = presenterRef.get();
            if (null != stagePresenter && Model.Event.MAIN_STAGE == event) {
                // MAIN_STAGE payloads are cast to MainStageAlert and passed to the view unchanged.
                stagePresenter.onMainStageAlert((MainStageAlert) payload);
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable payload) {
            StringUtils.logError(payload);
        }
    }
}
