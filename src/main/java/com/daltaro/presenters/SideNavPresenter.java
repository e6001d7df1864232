/*
 * Presents the side navigation menu built from the left-navigation part of the init scaffold.
 * start fills each section the scaffold defines (creators, community, chat rooms, trending
 * hashtags), sending list requests whose callbacks push results to the view. It then subscribes to
 * model events and to EventBus id 2 through weakly held listeners, which stop removes. Selecting a
 * community item, hashtag or chat room highlights it, clears the other two lists and dispatches an
 * EventData on id 0 describing the stream to show. Incoming id-2 events can select an entry by
 * room id, or a hashtag once its list has loaded.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.model.ChatRoomsCategory;
import com.daltaro.model.Community;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Creators;
import com.daltaro.model.Hashtag;
import com.daltaro.model.ListMenu;
import com.daltaro.model.Menu;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Tracking;
import com.daltaro.model.TrendingHashtags;
import com.daltaro.model.Users;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.festival.ChatRooms;
import com.daltaro.model.festival.Hashtags;
import com.daltaro.model.festival.User;
import com.daltaro.mvp.view.NavigationMenuView;
import com.daltaro.mvp.viewmodel.SideNavViewModel;
import com.daltaro.net.Requests;
import com.daltaro.net.UriParser;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.EventBus;
import com.daltaro.vip.VipGate;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SideNavPresenter {
    private ListMenu sideNav;
    private NavigationMenuView view;
    private Model.ModelListener modelListener;
    private EventBus eventBus;
    /**
     * The listeners are kept as fields so stop can unregister the same instances start registered.
     */
    EventBus.EventListener actionListener;
    TrendingHashtagsCallback trendingHashtagsCallback;
    private CreatorsCallback creatorsCallback;
    ChatRoomsCallback chatRoomsCallback;
    /**
     * Set by setupCommunity; the "main" request handled in WeakActionListener reads its first
     * item, so it needs a non-empty community section.
     */
    private List<Community.CommunityItem> communityItems;
    /**
     * Holds only the accessory item whose identifier is "Accessory paygate", keyed by that
     * identifier.
     */
    private Map<String, Menu.MenuItem> accessoryMenuItems;
    /**
     * Replaced with the fetched list by ChatRoomsCallback, which then searches it for a requested
     * room.
     */
    private List<ChatRoom> chatRooms;
    private String paygateIconUrl;

    /**
     * The left navigation is read once here, so sideNav is fixed for the presenter's life and
     * every setup method reads from it. One callback of each kind is created and reused for all
     * requests of that kind, which is why filters stored on them carry over between requests.
     */
    public SideNavPresenter(NavigationMenuView view) {
        this.view = view;
        this.sideNav = fetchLeftNavigation();
        modelListener = new WeakModelListener(this);
        actionListener = new WeakActionListener(this);
        eventBus = EventBus.getInstance();
        trendingHashtagsCallback = new TrendingHashtagsCallback(this);
        creatorsCallback = new CreatorsCallback(this);
        chatRoomsCallback = new ChatRoomsCallback(this);
        accessoryMenuItems = new HashMap<>();
    }

    /**
     * Sections are set up before the listeners are registered, so setupCommunity's dispatch of the
     * first community stream happens before any incoming event is handled. Accessory screens are
     * read last, and getPaygateIconUrl returns null until then.
     */
    public void start() {
        setupCreators();
        setupCommunity();
        setupChatRooms();
        setupTrendingHashtags();
        Model.getInstance().addListener(modelListener,
                Model.Event.LOGIN,
                Model.Event.SEQUENCE_CREATE,
                Model.Event.USER);
        eventBus.register(2, actionListener);
        setupAccessoryScreens();
    }

    /**
     * stop must mirror start; otherwise the singleton Model and EventBus keep calling the weak
     * listeners, which skip their work only after the presenter has been collected.
     */
    public void stop() {
        Model.getInstance().removeListener(modelListener);
        eventBus.unregister(2, actionListener);
    }

    public void openProfile(User selectedCreator) {
        // Event id 1 is dispatched with no data before leaving the menu, as onUpgradeClicked also
        // does.
        eventBus.dispatch(1, null);
        // The map carries the creator's id under "current_user" and "side_nav" under "source" to
        // ProfileWrapperActivity.
        Map<String, Serializable> today = new HashMap<>();
        today.put("current_user", selectedCreator.getId());
        today.put("source", "side_nav");
        view.navigateToActivity(ProfileWrapperActivity.class, today);
    }

    public void selectCommunityItem(Community.CommunityItem item, int index) {
        selectCommunityItem(item, index, null);
    }

    /**
     * Only this package-level overload takes a caption, copied into the action URL when non-empty;
     * the public overload passes null.
     */
    void selectCommunityItem(Community.CommunityItem item, int index, String caption) {
        view.setSelectedCommunityItem(index);
        view.setSelectedHashtag(-1);
        view.setSelectedChatRoom(-1);
        String url = item.getStreamUrl();
        String titlePlaceholder = item.getTitle();
        // showBrandingIcon drives four fields at once. With true: icon text "", dismissible true,
        // enabled false, featured true. With false: the item's title, dismissible false, enabled
        // true, featured false. StagePresenter.applyStageRequest reads these as title, stage
        // enabled, composer enabled and whether close restores the room.
        boolean isVisible = item.getShowBrandingIcon();
        String title = isVisible? "" : titlePlaceholder;
        Tracking tracking = item.getTracking();
        // Only the first view-tracking URL is used; a missing Tracking object gives a null tag.
        String trackingUrl = tracking == null? null : tracking.getComponentViewTrackingUrls().get(0);

        EventBus.EventData eventData = new EventBus
                .EventData()
                .setIconUrl(title)
                .setName(url)
                .setDismissible(isVisible)
                .setEnabled(!isVisible)
                .setFeatured(isVisible)
                .setTag(trackingUrl);

        if (!StringUtils.isEmpty(caption)) {
            eventData.setActionUrl(caption);
        }
        eventBus.dispatch(0, eventData);
    }

    public void selectHashtag(Hashtag item, int index) {
        // Hashtag events fix dismissible and featured to false and enabled to true, whatever the
        // tag.
        view.setSelectedCommunityItem(-1);
        view.setSelectedHashtag(index);
        view.setSelectedChatRoom(-1);
        // Assumes the trending hashtags section exists, which holds when the call comes from
        // TrendingHashtagsCallback.
        TrendingHashtags model = sideNav.getTrendingHashtags();
        String url = model.getStreamUrl();
        // The stream URL gets the bare tag while the tracking URL gets the display title: for tag
        // "music" the stream macro receives "music" and the tracking URL receives "#music". The
        // stream URL is expanded with parseDeclaredMacros, the tracking URL with parse.
        String streamURL = new UriParser(url).hashtag(item.getTag()).parseDeclaredMacros();
        String title = String.format("#%s", item.getTag());
        Tracking tracking = model.getTracking();
        String viewTrackingUrl = tracking == null ? null : tracking.getComponentViewTrackingUrls().get(0);
        String trackingUrl = tracking == null? null : new UriParser(viewTrackingUrl)
                .hashtag(title)
                .parse();

        EventBus.EventData eventData = new EventBus
                .EventData()
                .setIconUrl(title)
                .setName(streamURL)
                .setDismissible(false)
                .setFeatured(false)
                .setEnabled(true)
                .setTag(trackingUrl);
        eventBus.dispatch(0, eventData);
    }

    public void selectChatRoom(ChatRoom chatRoom, int index) {
        selectChatRoom(chatRoom, index, "");
    }

    void selectChatRoom(ChatRoom chatRoom, int index, String caption) {
        view.setSelectedCommunityItem(-1);
        view.setSelectedHashtag(-1);
        view.setSelectedChatRoom(index);
        String url = sideNav.getChatRooms().getStreamUrl();
        String streamURL = new UriParser(url).roomId(chatRoom.getId()).parseDeclaredMacros();

        // Unlike the hashtag path, the tracking tag is an empty string rather than null when no
        // Tracking is configured.
        String trackingUrl = "";
        Tracking tracking = sideNav.getChatRooms().getTracking();

        if (tracking != null) {
            String viewTrackingUrl = tracking.getComponentViewTrackingUrls().get(0);
            String roomId = chatRoom.getId();
            trackingUrl = new UriParser(viewTrackingUrl).roomId(roomId).parse();
        }

        // The room id goes into the button text and the room title into the icon text;
        // WeakActionListener treats the button text of id-2 events as a room id in the same way.
        EventBus.EventData eventData = new EventBus
                .EventData()
                .setButtonText(chatRoom.getId())
                .setIconUrl(chatRoom.getTitle())
                .setName(streamURL)
                .setDismissible(false)
                .setFeatured(true)
                .setTag(trackingUrl);

        if (!StringUtils.isEmpty(caption)) {
            eventData.setActionUrl(caption);
        }
        eventBus.dispatch(0, eventData);
    }

    /**
     * Tracker room and trigger are recorded before the menu event; the paygate opens only when
     * VipGate.isVipUser() returns true.
     */
    public void onUpgradeClicked() {
        ChatRoomTracker.getInstance().setRoom("left_nav");
        ChatRoomTracker.getInstance().setTrigger("upgrade_button");
        eventBus.dispatch(1, null);
        if (VipGate.isVipUser()) {
            view.launchPaygate();
        }
    }

    /**
     * Each call wraps sideNav in a new SideNavViewModel.
     */
    public SideNavViewModel getSideNavViewModel() {
        return new SideNavViewModel(sideNav);
    }

    public String getPaygateIconUrl() {
        return paygateIconUrl;
    }

    private void showCoachmarks() {
        view.showCoachmarks(sideNav.getId(), ComponentFacade.getCoachmarks());
    }

    private void setupCreators() {
        Creators creatorsData = sideNav.getCreators();
        // A scaffold without a creators section skips it entirely: no title, no upgrade icon and
        // no creators request.
        if (creatorsData == null) {
            return;
        }
        String title = creatorsData.getTitle();
        view.enableCreators(title);
        updateVipUpgradeIcon();
        // The response reaches CreatorsCallback, which passes the users straight to the view;
        // failures are only logged.
        String url = creatorsData.getListUrl();
        Requests.getCreators(creatorsCallback, url);
    }

    private void setupChatRooms() {
        ChatRoomsCategory category = sideNav.getChatRooms();
        if (category != null) {
            String title = category.getTitle();
            view.enableChatRooms(title);
            // The cached list starts empty and is filled only when the chat rooms response
            // arrives.
            chatRooms = new ArrayList<>();
            loadChatRooms();
        }
    }

    /**
     * Only the first community item is auto-selected, by object rather than by index, and its
     * stream is dispatched with "main" as button text. A branded first item gives featured and
     * dismissible true; title, tag and enabled are not set here, unlike in selectCommunityItem.
     */
    void setupCommunity() {
        Community communityData = sideNav.getCommunity();
        if (communityData == null) {
            return;
        }

        String title = communityData.getTitle();
        view.enableCommunityMenu(title);
        communityItems = communityData.getItems();
        view.setCommunityMenuItems(communityItems);

        // An empty items list dispatches nothing, so no community stream is requested at start.
        if (!communityItems.isEmpty()) {
            Community.CommunityItem item = communityItems.get(0);
            view.setSelectedCommunityItem(item);
            view.setSelectedHashtag(-1);
            view.setSelectedChatRoom(-1);

            String url = communityItems.get(0).getStreamUrl();
            boolean showCaption = communityItems.get(0).getShowBrandingIcon();
            EventBus.EventData eventData = new EventBus
                    .EventData()
                    .setName(url)
                    .setButtonText("main")
                    .setFeatured(showCaption)
                    .setDismissible(showCaption);
            eventBus.dispatch(0, eventData);
        }
    }

    private void setupTrendingHashtags() {
        TrendingHashtags hashtags = sideNav.getTrendingHashtags();
        if (hashtags != null) {
            String title = hashtags.getTitle();
            view.enableTrendingHashtags(title);
            loadTrendingHashtags();
        }
    }

    private void setupAccessoryScreens() {
        List<Menu.MenuItem> menuItems = sideNav.getAccessoryScreens();
        // Only the item with identifier "Accessory paygate" is kept; if several match, the last
        // one's icon URL wins.
        if (menuItems != null && menuItems.size() > 0) {
            int countOfMenuItems = menuItems.size();
            for (int i = 0; i < countOfMenuItems; i++) {
                Menu.MenuItem menuItem = menuItems.get(i);
                String name = menuItem.getIdentifier();
                if (name.equals("Accessory paygate")) {
                    accessoryMenuItems.put(name, menuItem);
                    paygateIconUrl = menuItem.getIcon().getImageUrl();
                }
            }
        }

    }

    /**
     * The scaffold must be a SideNavScaffold; any other kind fails the cast with
     * ClassCastException inside the constructor.
     */
    private ListMenu fetchLeftNavigation() {
        Scaffold.SideNavScaffold sideNavScaffold = (Scaffold.SideNavScaffold) Model
                .getInstance()
                .getInitData()
                .getScaffold();
        return sideNavScaffold.getLeftNavigation();
    }

    private void loadTrendingHashtags() {
        fetchTrendingHashtags(null);
    }

    /**
     * The tag is stored on the shared callback before the request so the response can select the
     * matching hashtag; the null passed by loadTrendingHashtags clears any earlier filter, so a
     * plain reload selects nothing.
     */
    private void fetchTrendingHashtags(String tag) {
        TrendingHashtags trendingHashtags = sideNav.getTrendingHashtags();
        if (trendingHashtags == null) {
            return;
        }
        String url = trendingHashtags.getListUrl();
        trendingHashtagsCallback.setFilterTag(tag);
        Requests.trendingHashtags(trendingHashtagsCallback, url);
    }

    private void loadChatRooms() {
        fetchChatRooms(null, null);
    }

    /**
     * Needs the chat rooms section, which setupChatRooms checks before the first call. Unlike the
     * hashtag filter, a null roomId or caption leaves the callback's previous value in place, so
     * loadChatRooms reuses the last room filter and caption.
     */
    void fetchChatRooms(String roomId, String caption) {
        ChatRoomsCategory category = sideNav.getChatRooms();
        String url = category.getListUrl();
        if (roomId != null) {
            chatRoomsCallback.setRoomId(roomId);
        }
        if (caption != null) {
            chatRoomsCallback.setExtra(caption);
        }
        Requests.chatRoomsList(chatRoomsCallback, url);
    }

    /**
     * The icon state is 2 only when VIP is enabled in the component config and VipGate reports a
     * VIP user, otherwise 0; it is recomputed on each USER model event.
     */
    private void updateVipUpgradeIcon() {
        boolean isVipUser = VipGate.isVipUser();
        boolean isVipEnabled = ComponentFacade.isVipEnabled();
        if (isVipEnabled && isVipUser) {
            view.setVipUpgradeIcon(2);
        } else {
            view.setVipUpgradeIcon(0);
        }
    }

    public void onHelpClicked() {
        showCoachmarks();
        sendTrackingPing();
    }

    /**
     * Passes the side nav's whole view-tracking list, so the nav must define a Tracking object.
     */
    void sendTrackingPing() {
        Requests.sendTrackingPing(this.sideNav.getTracking().getComponentViewTrackingUrls());
    }

    /**
     * As in the other callbacks here, the presenter given to RequestCallback returns as the second
     * argument of onSuccessCalled and onFailureCalled and is cast back before use.
     */
    static class CreatorsCallback extends RequestCallback {
        private CreatorsCallback(SideNavPresenter sideNavPresenter) {
            super(sideNavPresenter);
        }

        public void handleCreators(Users model, SideNavPresenter sideNavPresenter) {
            List<User> creators = model.getUsers();
            sideNavPresenter.view.setCreators(creators);
        }

        public void handleFailure(ApiException exception, SideNavPresenter sideNavPresenter) {
            StringUtils.logError(exception);
        }

        @Override
        public void onSuccessCalled(Object payload, Object model) {
            handleCreators((Users) payload, (SideNavPresenter) model);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object model) {
            handleFailure(exception, (SideNavPresenter) model);
        }
    }

    static class TrendingHashtagsCallback extends RequestCallback {
        /**
         * The filter outlives a single response: it stays set until the next fetchTrendingHashtags
         * call overwrites it.
         */
        private String filterTag;

        TrendingHashtagsCallback(SideNavPresenter sideNavPresenter) {
            super(sideNavPresenter);
        }

        void setFilterTag(String filterTag) {
            this.filterTag = filterTag;
        }

        public void handleHashtags(Hashtags model, SideNavPresenter sideNavPresenter) {
            List<Hashtag> hashtags = model.getHashtags();
            // The list is shown before any selection, so the index passed to selectHashtag refers
            // to the displayed rows.
            sideNavPresenter.view.setTrendingHashtags(hashtags);
            // With a filter, the first case-insensitive match is selected at its index: filter
            // "Music" against tags ["news", "music"] selects index 1. With no match, a new Hashtag
            // carrying the filter is selected at index -1, the value also used to clear the other
            // lists, so the feed still opens.
            if (!StringUtils.isEmpty(filterTag)) {
                int countOfHashtags = hashtags.size();
                for (int i = 0; i < countOfHashtags; i++) {
                    Hashtag hashtag = hashtags.get(i);
                    if (filterTag.equalsIgnoreCase(hashtag.getTag())) {
                        sideNavPresenter.selectHashtag(hashtag, i);
                        return;
                    }
                }
                Hashtag nonIndexedHashtag = new Hashtag();
                nonIndexedHashtag.setTag(filterTag);
                sideNavPresenter.selectHashtag(nonIndexedHashtag, -1);
            }
        }

        @Override
        public void onSuccessCalled(Object payload, Object model) {
            handleHashtags((Hashtags) payload, (SideNavPresenter) model);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object model) {
            handleFailure(exception, (SideNavPresenter) model);
        }

        public void handleFailure(ApiException exception, SideNavPresenter sideNavPresenter) {
            StringUtils.logError(exception);
        }
    }

    static class ChatRoomsCallback extends RequestCallback {
        private String roomIdFilter, extraArgument;

        ChatRoomsCallback(SideNavPresenter navPresenter) {
            super(navPresenter);
        }

        void setRoomId(String date) {
            roomIdFilter = date;
        }

        void setExtra(String eventId) {
            extraArgument = eventId;
        }

        protected void handleChatRooms(ChatRooms eventType, SideNavPresenter eventData) {
            // The fetched rooms replace the presenter's cached list before the view is updated.
            eventData.chatRooms = eventType.getRooms();
            eventData.view.setChatRooms(eventData.chatRooms);

            // A room is selected only when a room-id filter is set; the first room whose id
            // matches it case-insensitively wins and gets extraArgument as caption, and with no
            // match nothing is selected.
            if (!StringUtils.isEmpty(roomIdFilter)) {
                int roomsCount = eventData.chatRooms.size();
                for (int i = 0; i < roomsCount; i++) {
                    ChatRoom room = eventData.chatRooms.get(i);
                    if (room.getId().equalsIgnoreCase(roomIdFilter)) {
                        eventData.selectChatRoom(room, i, extraArgument);
                        break;
                    }
                }
            }
        }

        public void handleFailure(ApiException exception, SideNavPresenter eventData) {
            StringUtils.logError(exception);
        }

        @Override
        protected void onSuccessCalled(Object payload, Object model) {
            handleChatRooms((ChatRooms) payload, (SideNavPresenter) model);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object model) {
            handleFailure(exception, (SideNavPresenter) model);
        }
    }

    /**
     * onEvent does not check the id itself; it relies on being registered for id 2 in start, and
     * acts only while the presenter is reachable and data is non-null.
     */
    static class WeakActionListener implements EventBus.EventListener {
        private WeakReference<SideNavPresenter> presenterRef;

        WeakActionListener(SideNavPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onEvent(int id, EventBus.EventData data) {
            SideNavPresenter presenter = presenterRef.get();
            if (presenter != null && data != null) {
                String streamURL = data.getButtonText();
                // Without a room id (or for a closeable request) the trending hashtag feed is requested.
                if (StringUtils.isEmpty(streamURL) || data.isEnabled()) {
                    // The description is the hashtag to select; null or empty only reloads the
                    // list.
                    presenter.fetchTrendingHashtags(data.getDescription());
                } else {
                    String caption = data.getActionUrl();
                    // Button text "main" reselects the first community item with the caption,
                    // which needs setupCommunity to have loaded a non-empty list; any other value
                    // is treated as a room id and resolved once the chat rooms list reloads.
                    if (streamURL.equalsIgnoreCase("main")) {
                        presenter.selectCommunityItem(presenter.communityItems.get(0), 0, caption);
                    } else {
                        presenter.fetchChatRooms(streamURL, caption);
                    }
                }
            }
        }
    }

    /**
     * The model holds only this wrapper; once the presenter is collected, events are dropped.
     */
    private static class WeakModelListener implements Model.ModelListener {
        private WeakReference<SideNavPresenter> presenterRef;

        private WeakModelListener(SideNavPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object payload) {
            SideNavPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (event) {
                // USER events refresh the VIP upgrade icon; LOGIN and SEQUENCE_CREATE reload
                // trending hashtags with the filter cleared, and all other events are ignored.
                case USER:
                    presenter.updateVipUpgradeIcon();
                    break;
                case LOGIN:
                case SEQUENCE_CREATE:
                    presenter.loadTrendingHashtags();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable payload) {
            // Model failures are only logged.
            StringUtils.logError(payload);
        }
    }
}
