/*
 * Drives a full-screen content feed that starts from one opened item and loads neighbouring items
 * in pages above and below it. bindScreen stores the screen and calls start, which requests both
 * directions at once and subscribes to deletions in the Model singleton. paginate asks for more
 * when the list reaches an edge. Each response goes through CinemaFeedCallback into addPage, which
 * keeps "-101" placeholder rows at the reached ends and clears "spinner" rows. setSourceContext
 * must be called before bindScreen for the first requests to carry a context, because requestFeed
 * reads feedContext when it builds each config.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.activities.b.CinemaView;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.CinemaFeedConfig;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.ChatRoomTracker;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CinemaFeedPresenter {

    /**
     * Null until bindScreen succeeds; initView and trackClose both check it before use.
     */
    Screen.CinemaScreen screen;

    private String feedContext;
    /**
     * Null until start runs, so requestFeed sends nothing before a screen is bound.
     */
    String url;
    private String contentId;
    /**
     * Holds the id last pinged by trackViewStart, so that the same content seen twice in a row is
     * counted once.
     */
    private String lastContentId;
    /**
     * Created once per presenter, so the listener that stop removes is the same object that start
     * added.
     */
    private Model.ModelListener modelListener = new CinemaModelListener(this);
    CinemaView view;

    public CinemaFeedPresenter(CinemaView view) {
        this.view = view;
    }

    void start(ViewedContent viewedContent, String url) {
        this.url = url;

        // With no opened content, contentId stays null and no page is requested, but the deletion
        // listener is still registered.
        if (viewedContent != null) {
            contentId = viewedContent.getContent().getId();
            requestFeed(viewedContent.getTimestamp(), 1);
            requestFeed(viewedContent.getTimestamp(), 2);
        }
        Model.getInstance().addListener(modelListener, Model.Event.VIEWED_CONTENT_DELETED);
    }

    public void stop() {
        Model.getInstance().removeListener(modelListener, Model.Event.VIEWED_CONTENT_DELETED);
    }

    public void trackCloseupView() {
        ChatRoomTracker.getInstance().setRoom("closeup_view");
    }

    // region close activity
    public void close() {
        view.closeActivity();
    }
    // endregion

    // region adapter and view setup
    public void initView(ViewedContent firstViewedContent) {
        // Either a missing item or an item without content leads to the empty-screen path.
        if (firstViewedContent == null || firstViewedContent.getContent() == null) {
            view.showToastContentFail();
            view.initForNoViewedContent();
            if (screen != null) {
                view.applyThemeToErrorText(screen);
            }
        } else {
            view.initForViewedContent();
            // An existing parent id is kept; only an empty one is replaced by the opened content's
            // id.
            if (StringUtils.isEmpty(view.getParentId())) {
                view.setParentId(firstViewedContent.getContent().getId());
            }
        }
    }

    public String getContentId() {
        return contentId;
    }

    public String getContext() {
        return feedContext;
    }

    public void setSourceContext(String context) {
        this.feedContext = context;
    }
    // endregion

    // region activity launch helpers
    public void openUserProfile(User user) {
        view.startUserProfileActivity(user);
    }
    // endregion

    // region tracking
    public void trackViewStart(Content contentObject) {
        // Compares against the previous id only, so A, A, B, A sends three pings.
        if (!contentObject.getId().equals(lastContentId)) {
            lastContentId = contentObject.getId();
            Requests.sendTrackingPingWithParentIdAndContext(contentObject.getTracking().getViewStart(),
                    view.getParentId(), view.getSourceContext(), contentObject.getRoomId());
        }
    }

    public void trackClose(int sessionTime) {
        // The screen is bound only for content that was found: the deleted-content screen sends
        // no close ping.
        if (screen != null) {
            Requests.sendTrackingPingWithSessionTime(screen.getClose().getTracking().getButtonTap(), sessionTime);
        }
    }

    static void trackAppError(int errorCode, String error) {
        Requests.sendTrackingPingForAppError(errorCode, error);
    }
    // endregion

    // region data binding update
    public void paginate(int direction, int totalItems) {
        // Connectivity is checked before anything else, so the toast appears even when no page
        // would be requested.
        if (!view.hasConnectivity()) {
            view.showToastInternetNotConnected();
            return;
        }
        int adapterTotal = view.getAdapterSize();

        // check if adapter is paginating
        if (view.isAdapterPaginating()
                || adapterTotal < 1
                || totalItems == -1) {
            return;
        }

        switch (direction) {
            case 0: {
                // Direction 0 maps to request direction 1, and a spinner is placed at index 0
                // while it loads.
                if (!view.hasAdapterReachedTop()) {
                    requestFeed(view.getAdapterFirstItem().getTimestamp(), 1);
                    view.addSpinner(1, 0);
                }
                break;
            }
            default: {
                // The pre-decrement turns adapterTotal into the last index. With 20 rows, only
                // totalItems == 19 loads the next page, and its spinner goes after the last row.
                if (totalItems == --adapterTotal && !view.hasAdapterReachedBottom()) {
                    requestFeed(view.getAdapterLastItem().getTimestamp(), 2);
                    view.addSpinner(2, view.getAdapterSize());
                }
                break;
            }
        }
    }
    // endregion

    // region network operation
    static CinemaFeedCallback createCallback(int direction, CinemaFeedPresenter controller) {
        return new CinemaFeedCallback(direction, controller);
    }

    /**
     * Returns a new config for each request; the direction is applied afterwards in requestFeed.
     */
    static CinemaFeedConfig createFeedConfig(int direction) {
        return new CinemaFeedConfig();
    }
    // endregion

    public void bindScreen(Screen.CinemaScreen screen, ViewedContent firstViewedContent) {
        // Error code 240 is reported before the activity closes, and nothing else is bound.
        if (screen == null) {
            trackAppError(240, "Cinema Screen is missing!");
            view.finishActivityWithError();
            return;
        }

        this.screen = screen;
        view.setTemplate(screen);
        // start must run before initRecyclerView so that the stream url and contentId are set
        // before the list is created.
        start(firstViewedContent, screen.getStreamUrl());
        view.initRecyclerView(screen);
    }

    // region network methods
    private void requestFeed(long timestamp, int direction) {
        if (url == null) {
            return;
        }
        CinemaFeedConfig config = createFeedConfig(direction);

        config.setUrl(url)
                .setContext(feedContext)
                .setContentId(contentId);

        // Direction 1 asks for everything older than the anchor item (from timestamp - 1 down to
        // 0). Direction 2 asks from timestamp + 1 up to the current time. The one-millisecond
        // offsets leave the anchor out of the response.
        if (direction == 1) {
            config.setFromTime(timestamp - 1).setToTime(0);
        } else {
            if (direction == 2) {
                config.setFromTime(timestamp + 1).setToTime(System.currentTimeMillis());
            } else {
                throw new IllegalArgumentException("Unknown value for CinemaPaginateDirection direction:" + direction);
            }
        }

        // Each request gets its own callback holding its direction, so answers in either order
        // reach the right end of the list.
        Requests.getCinemaFeed(createCallback(direction, this), config);
    }

    /**
     * Synchronized because the responses for both directions can arrive at any time.
     */
    synchronized void addPage(Collection<ViewedContent> viewedContents, int direction) {
        switch (direction) {
            case 1: {
                // The first page above the opened content moves it down from index 1, where the
                // list's first scroll heads: the scroll follows it.
                boolean opening = view.getAdapterSize() > 1 && contentId != null && contentId.equals(view.getContentIdAtIndex(1));
                // remove empty cell if present
                if ("-101".equals(FestivalComponentFacade.getContentId(view.getAdapterFirstItem()))) {
                    removeEmptyPlaceholder(direction);
                }

                // Items are inserted at 0 in the order they came in; handleSuccess has already
                // reversed them.
                view.addAllToAdapter(0, viewedContents);
                // add empty cell if fetched items are less than 15 ie. top reached
                if (viewedContents.size() < 15) {
                    view.setAdapterReachedTop();
                    ViewedContent empty = ViewedContent.getEmptyViewedContent("-101", "empty");
                    view.addToAdapter(0, empty);
                }
                if (opening) {
                    // The target counts the inserted items plus the new placeholder. For example,
                    // 10 fetched items gives 10 + 1 = 11, and 20 fetched items gives 20.
                    view.scrollToPosition(viewedContents.size() + (viewedContents.size() < 15 ? 1 : 0));
                }
                break;
            }
            case 2: {
                // remove empty cell if present
                if ("-101".equals(FestivalComponentFacade.getContentId(view.getAdapterLastItem()))) {
                    removeEmptyPlaceholder(direction);
                }

                view.addAllToAdapter(viewedContents);
                // add empty cell if fetched items are less than 15 ie. bottom reached
                if (viewedContents.size() < 15) {
                    view.setAdapterReachedBottom();
                    ViewedContent sticker = ViewedContent.getEmptyViewedContent("-101", "empty");
                    view.addToAdapter(sticker);
                }
                break;
            }
            default: {
                break;
            }
        }
        // Runs for every direction, including unknown ones, so loading spinners are cleared
        // whenever a page arrives.
        removeSpinners();
    }
    // endregion

    // region private helpers
    void removeEmptyPlaceholder(int direction) {
        // Direction 1 scans from the top and direction 2 from the bottom; only the first "-101"
        // row found is removed.
        int startIndex, increment;
        int totalItems = view.getAdapterSize();

        switch (direction) {
            case 1: {
                startIndex = 0;
                increment = 1;
                break;
            }
            case 2: {
                startIndex = totalItems - 1;
                increment = -1;
                break;
            }
            default: {
                throw new IllegalArgumentException("direction must be above or below");
            }
        }

        // Each bound keeps the index inside the list in both scan directions. An empty list gives
        // startIndex -1 for direction 2, so the loop body never runs.
        for (int i = startIndex; i < totalItems && i > -1; i += increment) {
            String contentId = view.getContentIdAtIndex(i);
            if ("-101".equals(contentId)) {
                view.removeFromAdapter(i);
                break;
            }
        }
    }
    private void removeSpinners() {
        int total = view.getAdapterSize();

        // After a removal the rows shift left, so i and total are both reduced. The next row is
        // then checked at the same index, and the loop stays within the list's size.
        for (int i = 0; i < total; i++) {
            String contentType = view.getContentTypeAtIndex(i);
            if ("spinner".equals(contentType)) {
                view.removeFromAdapter(i);
                i--;
                total--;
            }
        }
    }
    // endregion

    static class CinemaModelListener implements Model.ModelListener {
        /**
         * The Model singleton holds this listener; the weak reference lets the presenter be
         * collected while the listener is still registered.
         */
        final WeakReference<CinemaFeedPresenter> presenterRef;

        CinemaModelListener(CinemaFeedPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(final Model model, final Model.Event event, final Object object) {
            CinemaFeedPresenter presenter = presenterRef.get();
            if (presenter != null && event.equals(Model.Event.VIEWED_CONTENT_DELETED)) {
                // For deletion events the payload is cast to ViewedContent, and its content id is
                // removed from the view.
                ViewedContent viewedContent = (ViewedContent) object;
                presenter.view.deleteContent(viewedContent.getContent().getId());
            }
        }

        @Override
        public void onModelFailure(final Model model, final Model.Event event, final Throwable throwable) {
            CinemaFeedPresenter presenter = presenterRef.get();

            if (presenter != null && event.equals(Model.Event.VIEWED_CONTENT_DELETED)) {
                StringUtils.logException(throwable);
            }
        }
    }

    /**
     * Callback for cinema feed requests.
     */
    static class CinemaFeedCallback extends RequestCallback {
        /**
         * Fixed at construction; it picks the end of the list that the response goes to.
         */
        private int direction;

        @Override
        public void onFailureCalled(ApiException exception, Object view) {
            handleFailure(exception, (CinemaFeedPresenter) view);
        }

        @Override
        public void onSuccessCalled(Object object, Object view) {
            handleSuccess((ViewedContents) object, (CinemaFeedPresenter) view);
        }

        CinemaFeedCallback(int direction, CinemaFeedPresenter presenter) {
            super(presenter);
            this.direction = direction;
        }

        public void handleSuccess(ViewedContents viewedContents, CinemaFeedPresenter presenter) {
            // The list is reversed in place before addPage receives it.
            List<ViewedContent> contents = viewedContents.getContents();

            Collections.reverse(contents);
            presenter.addPage(contents, direction);
        }

        public void handleFailure(ApiException exception, CinemaFeedPresenter presenter) {
            super.onFailureCalled(exception, presenter);
            // After the base failure handling, the row with id "-100" is removed from the view;
            // addPage is not called.
            presenter.view.deleteContent("-100");
        }
    }
}
