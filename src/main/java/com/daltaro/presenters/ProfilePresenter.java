/*
 * Drives a profile screen. It works out whose profile a room shows and sorts it into one of three
 * cases: the signed-in user, a user with the API_OWNER access level, or anyone else. From that it
 * sets up the view's navigation, cards, menus and tracking. The constructor fixes the user id and
 * the swipe indicators. loadProfile must run before card binding, following, blocking or swipe
 * tracking, because it fills forumProfileScreen, networkResources, menuItems and the tracking and
 * coachmark keys. refreshUser fetches full user details, and its callback swaps in the loaded
 * user, reruns loadProfile and rebinds the stored card.
 */
package com.daltaro.presenters;

import com.daltaro.UserSettings;
import com.daltaro.StringUtils;
import com.daltaro.activities.LoginAndRegistrationPage;
import com.daltaro.mvp.config.ProfileActivityUIConfigProvider;
import com.daltaro.mvp.view.BumpsView;
import com.daltaro.mvp.view.LabelledView;
import com.daltaro.mvp.view.ScreenNavigationView;
import com.daltaro.mvp.view.TaglineView;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Menu;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ContentReferences;
import com.daltaro.model.festival.Engagements;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.net.RelatedContentRequestConfig;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.net.UnreadNotificationCountCallback;
import com.daltaro.net.UriParser;
import com.daltaro.support.ApiException;
import com.daltaro.support.ViewedContentCallback;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.FeedContext;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.vip.VipGate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements onViewed for ViewedContentLoader results and onNotificationCount for the unread count
 * requested in onSwipeState.
 */
public class ProfilePresenter implements ViewedContentCallback, UnreadNotificationCountCallback.NotifcationCountDelegate
{
    /**
     * Registered on ACCOUNT_UPDATE only when the profile is the signed-in user's. The old instance
     * is removed before a new one is added on each loadProfile.
     */
    UserLoginListener loginListener;

    /**
     * Registered only for creator profiles by setupCreatorNavigation, and it refreshes the upgrade
     * icon.
     */
    AccountUpdateListener accountListener;

    ScreenNavigationView view;
    User user;
    Model model;

    /**
     * Menu items keyed by identifier, filled during loadProfile by setupSelfNavigation and
     * collectCreatorAccessories. The open methods and onSwipeState look items up here, and when no
     * matching item was stored those actions return early or skip their request.
     */
    Map<String, Menu.MenuItem> menuItems;
    /**
     * Only the value "side_nav", compared ignoring case, selects the side-nav transition in
     * overrideTransition.
     */
    String fragmentTag;

    /**
     * App-wide flag read from init data. The creator card uses it for its avatar mark instead of
     * the user's own VIP state.
     */
    boolean subscriptionEnabled = false;

    /**
     * Cards are kept once bound so that reloads and account updates can rebind them with fresh
     * user data.
     */
    private BumpsView userCard;
    private TaglineView creatorCard;
    private Screen.ForumProfileScreen forumProfileScreen;
    private NetworkResources networkResources;
    private String upgradeIconUrl;

    /**
     * Both keys are set by setProfileIdentity. coachmarkKey stays null until loadProfile runs,
     * which keeps showCoachmark a no-op until then.
     */
    private String coachmarkKey;
    private String trackingRoomType;

    private ProfileRoom profileRoom;

    /**
     * At this point only the id is known, so the User object holds just that id until refreshUser
     * loads details. initState must run here because later methods read model and menuItems.
     */
    public ProfilePresenter(ScreenNavigationView view, ProfileRoom room)
    {
        this.profileRoom = room;
        this.view = view;
        fragmentTag = "profile_fragment";

        String userId = resolveUserId(room.getUserId());

        user = new User();
        user.setId(userId);

        applyRoomSwipeIndicators(view, room);
        initState();
    }

    /**
     * Maps an empty id or the literal "current_user" to the signed-in user's id. With nobody
     * signed in, the input comes back unchanged, so the result can still be empty or
     * "current_user". Any other id passes through untouched.
     */
    static String resolveUserId(String userId)
    {
        if (StringUtils.isEmpty(userId) || "current_user".equals(userId))
        {
            UserLogin userLogin = Model.getInstance().getUserLogin();
            if (userLogin != null)
            {
                userId = userLogin.getId();
            }
        }
        return userId;
    }

    /**
     * Runs on first display and again from onUserLoaded. The login listener is therefore removed
     * before being re-added, so repeated loads do not stack registrations.
     */
    public void loadProfile()
    {
        // Cached for the later bind, coachmark and follow calls. The cast assumes the component
        // registered for ProfileFragment is a ForumProfileScreen.
        forumProfileScreen = (Screen.ForumProfileScreen) model.getComponent(ProfileFragment.class);
        networkResources = ComponentFacade.getNetworkResources();

        setupNavigation();

        updateCreatorFlag();

        setProfileIdentity();

        view.setBackground(forumProfileScreen.getBackground());
        view.setupToolbar(ComponentFacade.getNavBarBackgroundColor());

        User userLogin = model.getUserLogin();
        // With nobody signed in the identity is empty, so it matches only an empty user id.
        String userIdentity = userLogin != null ? userLogin.getId() : "";
        String userId = user.getId();

        if (userIdentity != null && userId != null && userIdentity.equalsIgnoreCase(userId))
        {
            model.removeListener(loginListener, Model.Event.ACCOUNT_UPDATE);
            loginListener = new UserLoginListener(ProfilePresenter.this);
            model.addListener(loginListener, Model.Event.ACCOUNT_UPDATE);
        }

        ChatRoomTracker.getInstance().setRoom("profile_view");
    }

    /**
     * Loads full details for user.getId() using the session token. On success onUserLoaded
     * replaces the user; failures only reach the error handler.
     */
    public void refreshUser()
    {
        String identity = StringUtils.getSessionToken();
        Requests.getUserDetails(new ProfileLoginCallback(this), identity, user.getId());
    }

    public User getUser()
    {
        return user;
    }

    /**
     * The constructor sets "profile_fragment", which takes the other-nav branch. Nothing happens
     * once the activity is no longer valid.
     */
    public void overrideTransition()
    {
        if (view.isActivityValid())
        {
            if (fragmentTag != null && fragmentTag.equalsIgnoreCase("side_nav"))
            {
                view.overrideTransitionForSideNav();
            }
            else
            {
                view.overrideTransitionForOtherNav();
            }
        }
    }

    /**
     * Builds a new provider from the same screen component on each call, with nothing cached.
     */
    public ProfileActivityUIConfigProvider createHeaderPresenter()
    {
        return new ProfileActivityUIConfigProvider((Screen.ForumProfileScreen) model.getComponent(ProfileFragment.class));
    }

    /**
     * Called from RelatedContentCallback. It appends rather than replaces, so loaded pages
     * accumulate, and then it clears the loading indicator.
     */
    public void appendRelatedContent(List<ContentReference> contentReferences)
    {
        view.appendData(contentReferences);
        view.setLoading(false);
    }

    /**
     * It starts API call to load related content
     *
     * @param contentReference - it can be null
     */
    public void loadRelatedContent(ContentReference contentReference)
    {
        // The request carries a RelatedContentCallback, so results come back through
        // appendRelatedContent. Passing the last loaded reference asks for the next older page.
        RelatedContentRequestConfig request = buildRelatedRequest(contentReference);

        if (request != null)
        {
            Requests.getRelatedContentForUser(request);
        }
    }

    /**
     * VIP content goes to the paygate only when VipGate.isVipUser() is true. Everything else,
     * including a null reference, is resolved by ViewedContentLoader, which calls back onViewed.
     */
    public void openContent(ContentReference contentReference)
    {
        boolean isVip = (contentReference != null && contentReference.isVip());

        if (isVip && VipGate.isVipUser())
        {
            ChatRoomTracker.getInstance().setTriggerAndContent("tile", contentReference.getId());
            view.launchPaygate(contentReference, user.getId(), "user_profile");
        }
        else
        {
            new ViewedContentLoader(this).loadContentFromReference(contentReference, user.getId(), "user_profile");
        }
    }

    @Override
    public void onViewed(ViewedContent viewedContent, String context, String userId)
    {
        // Passes the loaded content, its context and the user id straight to the cinema screen.
        view.startCinemaActivity(viewedContent, context, userId);
    }

    /**
     * Resolves the activity through the Settings accessory's screen. That item is stored only by
     * setupSelfNavigation, so on other profiles this returns quietly. It also does nothing when no
     * handler is registered or the activity is gone.
     */
    public void openEditProfile()
    {
        Screen.SettingsScreen settingsScreen = getSettingsScreen();
        if (settingsScreen == null)
        {
            return;
        }

        Class editProfileActivityClass = ComponentFacade.getHandlerFromReference(settingsScreen.getEditProfileScreen().getReferenceId());

        if (editProfileActivityClass != null && view.isActivityValid())
        {
            view.navigateToActivity(editProfileActivityClass);
        }
    }

    /**
     * The notifications item is stored only for the user's own profile, and without it this call
     * does nothing.
     */
    public void openAccessoryNotifications()
    {
        final Class c;
        Menu.MenuItem notificationMenuItem = menuItems.get("Accessory notifications");
        if (notificationMenuItem == null)
        {
            return;
        }
        if (view.isActivityValid())
        {
            c = ComponentFacade.getHandlerFromAccessoryMenuItem(notificationMenuItem);
            view.navigateToActivity(c);
        }
    }

    /**
     * Same lookup as openEditProfile, but using the upvoted posts screen reference.
     */
    public void openUpvotedPosts()
    {
        Screen.SettingsScreen settingsScreen = getSettingsScreen();
        if (settingsScreen == null)
        {
            return;
        }

        Class upvotedPostsActivityClass = ComponentFacade.getHandlerFromReference(settingsScreen.getUpvotedPostsScreen().getReferenceId());

        if (upvotedPostsActivityClass != null && view.isActivityValid())
        {
            view.navigateToActivity(upvotedPostsActivityClass);
        }
    }

    /**
     * Same lookup as openEditProfile, but using the change password screen reference.
     */
    public void openChangePassword()
    {
        Screen.SettingsScreen settingsScreen = getSettingsScreen();
        if (settingsScreen == null)
        {
            return;
        }

        Class changePasswordActivityClass = ComponentFacade.getHandlerFromReference(settingsScreen.getChangePasswordScreen().getReferenceId());

        if (changePasswordActivityClass != null && view.isActivityValid())
        {
            view.navigateToActivity(changePasswordActivityClass);
        }
    }

    /**
     * Same lookup as openEditProfile, but using the push notifications screen reference.
     */
    public void openPushNotifications()
    {
        Screen.SettingsScreen settingsScreen = getSettingsScreen();
        if (settingsScreen == null)
        {
            return;
        }

        Class pushNotificationActivity = ComponentFacade.getHandlerFromReference(settingsScreen.getPushNotificationsScreen().getReferenceId());

        if (pushNotificationActivity != null && view.isActivityValid())
        {
            view.navigateToActivity(pushNotificationActivity);
        }
    }

    public void openHelpCenter()
    {
        // The help, support and privacy targets come from the model's init data and are passed to
        // the view as they are.
        String helpUrl = model.getInitData().getHelpCenterUrl();
        view.navigateToWebPage(helpUrl);
    }

    public void emailSupport()
    {
        String email = model.getInitData().getEmailSupport();
        view.navigateToEmail(email);
    }

    public void showTos()
    {
        // The terms come back as HTML, and TosCallback shows them in a web page only if the
        // presenter is still alive.
        Requests.getTos(new TosCallback(ProfilePresenter.this));
    }

    public void openPrivacy()
    {
        String privacyUrl = model.getInitData().getPrivacyUrl();
        view.navigateToWebPage(privacyUrl);
    }

    public void logout()
    {
        // Both listeners are removed before logging out, so account updates no longer rebind cards
        // for a signed-out user. History is cleared so that going back does not return to the
        // profile.
        model.removeListener(loginListener, Model.Event.ACCOUNT_UPDATE);
        model.removeListener(accountListener, Model.Event.ACCOUNT_UPDATE);
        model.logout();
        if (view.isActivityValid())
        {
            view.navToActivityClearHistory(LoginAndRegistrationPage.class);
        }
    }

    /**
     * Launches the paygate only when VipGate.isVipUser() returns true, recording the upgrade
     * button as the trigger.
     */
    public void upgrade()
    {
        if (VipGate.isVipUser())
        {
            ChatRoomTracker.getInstance().setTrigger("upgrade_button");
            view.launchPaygate();
        }
    }

    /**
     * Acts only when VipGate.isVipUser() is false and a VIP Chat item was stored. Storing that
     * item requires the side-nav scaffold on the user's own profile.
     */
    public void openVipChat()
    {
        if (!VipGate.isVipUser())
        {
            final Class c;
            c = getVipChatHandler();
            if (c != null && view.isActivityValid())
            {
                view.navigateToActivity(c);
            }
        }
    }

    /**
     * The icon flips before the request is sent. FollowCallback stores the new state on success,
     * and on failure restores the icon from the still unchanged user. Example: with isFollowing
     * false, vote is true and the upvote URL is used; if the request fails, the icon returns to
     * false. This needs networkResources from loadProfile.
     */
    public void toggleFollow()
    {
        boolean vote = !user.isFollowing();
        view.refreshVoteIcon(vote);
        String path = vote ? networkResources.getUserUpvoteURL() : networkResources.getUserUnupvoteURL();
        Requests.voteUser(new FollowCallback(ProfilePresenter.this, vote), user.getId(), path);
    }

    /**
     * Sends the block request and leaves the screen at once, without waiting for the response.
     */
    public void blockUser()
    {
        String blocUserUrl = networkResources.getUserBlockURL();

        Requests.blockUserRequest(user.getId(), blocUserUrl);
        view.onBackPressed();
    }

    public void showCoachmark()
    {
        // Shows nothing until setProfileIdentity has set the key. RelatedContentCallback calls
        // this after each loaded page.
        if (coachmarkKey != null && view.isActivityValid())
        {
            view.showCoachmark(forumProfileScreen.getId(), coachmarkKey, ComponentFacade.getCoachmarks());
        }
    }

    public void sendCellClickTracking(Tracking tracking, String assetId)
    {
        // Null tracking is skipped, and the click ping carries the asset id as its parent id.
        if (tracking != null)
        {
            Requests.sendTrackingPingWithParentId(tracking.getCellClick(), assetId);
        }
    }

    /**
     * Copies the API_OWNER access-level check into the user object.
     */
    void updateCreatorFlag()
    {
        if (isCreator())
        {
            user.setIsCreator(true);
        }
        else
        {
            user.setIsCreator(false);
        }
    }

    public void initializeCard()
    {
        // Uses the same API_OWNER check as navigation, so the card type matches the navigation
        // that was chosen.
        if (isCreator())
        {
            view.initializeCreatorCard();
        }
        else
        {
            view.initializeUserCard();
        }
    }

    /**
     * Stores the card and fills it. bindLabels and bindStatusLabel read forumProfileScreen, so
     * loadProfile must have run first. The VIP mark reflects the user's own active subscription.
     */
    public void bindUserCard(BumpsView card)
    {
        userCard = card;
        bindNames(card);
        bindAvatar(card);
        bindEngagements();
        bindLabels();
        bindFanStatus();
        bindStatusLabel();

        boolean hasSubscription = (user.getVip() != null && user.getVip().isActive());
        if (hasSubscription)
        {
            userCard.setVipMarkAtAvatar();
        }
        else
        {
            userCard.setNonVipMarkAtAvatar();
        }

        if (user.isVerified())
        {
            userCard.setVerifiedMarkAtAvatar();
        }
    }

    /**
     * Creator cards show a tagline instead of engagement counts. Their VIP mark comes from the
     * app-wide subscription flag.
     */
    public void bindCreatorCard(TaglineView creatorCard)
    {
        this.creatorCard = creatorCard;
        bindNames(creatorCard);
        bindAvatar(creatorCard);
        creatorCard.setTagline(user.getProfileTagline());

        if (subscriptionEnabled)
        {
            creatorCard.setVipMarkAtAvatar();
        }
        else
        {
            creatorCard.setNonVipMarkAtAvatar();
        }
        if (user.isVerified())
        {
            creatorCard.setVerifiedMarkAtAvatar();
        }
    }

    /**
     * Follows the stored Settings accessory to its destination screen through the model. Returns
     * null when the item is absent.
     */
    Screen.SettingsScreen getSettingsScreen()
    {
        Menu.MenuItem settings = menuItems.get("Accessory Settings");
        Screen.SettingsScreen settingsScreen = null;
        if (settings != null)
        {
            String refId = settings.getDestination().getReferenceId();
            settingsScreen = (Screen.SettingsScreen) model.getScreen(refId);
        }
        return settingsScreen;
    }

    /**
     * Returns the handler of the forum screen behind the stored VIP Chat item, or null when no
     * item was stored.
     */
    Class getVipChatHandler()
    {
        Menu.MenuItem vipChatItem = menuItems.get("Accessory VIP Chat");
        Class handler = null;
        if (vipChatItem != null)
        {
            String refId = vipChatItem.getDestination().getReferenceId();
            Screen.ForumScreen forumScreen = (Screen.ForumScreen) model.getScreen(refId);
            handler = forumScreen.getHandler();
        }
        return handler;
    }

    /**
     * Shows the username alone when the display name is empty or equals it ignoring case.
     * Otherwise the name is primary and the username secondary. Example: name "ana" with username
     * "Ana" gives one line, "Ana".
     */
    void bindNames(LabelledView labelledView)
    {
        String first = user.getName();
        String second = user.getUsername();

        if (StringUtils.isEmpty(first) || second.equalsIgnoreCase(first))
        {
            labelledView.setPrimaryName(second);
        }
        else
        {
            labelledView.setPrimaryName(first);
            labelledView.setSecondaryName(second);
        }
    }

    RelatedContentRequestConfig buildRelatedRequest(ContentReference contentReference)
    {
        // Pages backward in time. With no reference the page starts at the current time; otherwise
        // it starts one below the reference's timestamp. Example: a timestamp of 1000 gives a
        // fromTime of 999.
        long fromTime = (contentReference == null) ? System.currentTimeMillis() : contentReference.getTimestamp() - 1;
        return new RelatedContentRequestConfig.UserRequestBuilder()
                .callback(new RelatedContentCallback(this))
                .userId(user.getId())
                .context(FeedContext.getCurrentFeed())
                .fromTime(fromTime)
                .toTime(0)
                .build();
    }

    /**
     * Three exclusive cases in priority order: the signed-in user's own profile, then a creator,
     * then anyone else. Only the last case shows the follow icon, seeded from the user's current
     * state.
     */
    private void setupNavigation()
    {
        User userLogin = model.getUserLogin();
        String identity = userLogin != null ? userLogin.getId() : "";
        String userId = user.getId();

        if (identity != null && userId != null && identity.equalsIgnoreCase(userId))
        {
            setupSelfNavigation();
        }
        else if (isCreator())
        {
            setupCreatorNavigation();
        }
        else
        {
            view.setUserProfileNavigation();
            view.refreshVoteIcon(user.isFollowing());
        }

        view.setToolbarIconColor(ComponentFacade.getNavBarIconTintColor());
    }

    /**
     * A null access level counts as not a creator.
     */
    private boolean isCreator()
    {
        final String accessLevel = user.getAccessLevel();
        return "API_OWNER".equalsIgnoreCase(accessLevel);
    }

    /**
     * Collects the paygate item before updating the icon, because the icon URL comes from that
     * item. The account listener is replaced rather than added again on repeated loads.
     */
    private void setupCreatorNavigation()
    {
        view.setCreatorProfileNavigation();

        collectCreatorAccessories();
        updateUpgradeIcon();

        model.removeListener(accountListener, Model.Event.ACCOUNT_UPDATE);
        accountListener = new AccountUpdateListener(ProfilePresenter.this);
        model.addListener(accountListener, Model.Event.ACCOUNT_UPDATE);
    }

    /**
     * Shown only when VIP is enabled in config and VipGate.isVipUser() is true.
     * AccountUpdateListener re-evaluates this on each account update.
     */
    private void updateUpgradeIcon()
    {
        if (ComponentFacade.isVipEnabled() && VipGate.isVipUser())
        {
            view.setCreatorUpgradeIcon(upgradeIconUrl);
        }
        else
        {
            view.hideUpgradeIcon();
        }
    }

    /**
     * Only the "Accessory paygate" item is kept, and if several are present the last one's icon
     * wins.
     */
    private void collectCreatorAccessories()
    {
        List<Menu.MenuItem> creator = forumProfileScreen.getAccessoriesUserCreator();
        for (int i = 0, n = creator.size(); i < n; i++)
        {
            Menu.MenuItem menuItem = creator.get(i);
            String identifier = menuItem.getIdentifier();
            if (identifier.equals("Accessory paygate"))
            {
                menuItems.put(identifier, menuItem);
                upgradeIconUrl = menuItem.getIcon().getImageUrl();
            }
        }
    }

    /**
     * Builds the own-profile menu from either the creator list or the user list. Identifiers other
     * than the three handled cases are ignored. Change password is shown only for a default
     * account.
     */
    private void setupSelfNavigation()
    {
        boolean isChangePasswordEnabled = UserSettings.getInstance().isDefaultAccount();
        List<Menu.MenuItem> menu;
        if (isCreator())
        {
            menu = forumProfileScreen.getAccessoriesCreatorOwn();
        }
        else
        {
            menu = forumProfileScreen.getAccessoriesUserOwn();
        }
        view.setSelfProfileNavigation();
        view.setChangePasswordVisible(isChangePasswordEnabled);
        for (int i = 0, n = menu.size(); i < n; i++)
        {
            Menu.MenuItem menuItem = menu.get(i);
            String identifier = menuItem.getIdentifier();
            switch (identifier)
            {
                case "Accessory notifications":
                    menuItems.put(identifier, menuItem);
                    view.setNotificationIcon(menuItem.getIcon().getImageUrl());
                    view.setNotificationBadge();
                    break;

                case "Accessory Settings":
                    menuItems.put(identifier, menuItem);
                    break;

                case "Accessory VIP Chat":
                    Scaffold scaffold = Model.getInstance().getInitData().getScaffold();
                    // Compares exact class names, so only a SideNavScaffold itself matches, not a
                    // subclass.
                    if (scaffold.getClass().getName().equals(Scaffold.SideNavScaffold.class.getName()))
                    {
                        menuItems.put(identifier, menuItem);
                        view.setGoVipButton(menuItem.getTitle());
                    }

                    break;
            }
        }
    }

    /**
     * Uses the preview image when the user has assets; otherwise it uses a default avatar built
     * from the display name.
     */
    void bindAvatar(LabelledView labelledView)
    {
        List<Asset> assets = FestivalComponentFacade.getAssets(user);
        String userName = user.getName();
        if (!StringUtils.isEmpty(assets))
        {
            labelledView.setProfileAvatar(FestivalComponentFacade.getPreview(user));
        }
        else
        {
            labelledView.setDefaultAvatar(userName);
        }
    }

    /**
     * Runs from the constructor, and menuItems stays empty until loadProfile fills it.
     */
    void initState()
    {
        model = Model.getInstance();
        menuItems = new HashMap<>();

        subscriptionEnabled = model.getInitData().getSubscription().isEnabled();
    }

    private void bindEngagements()
    {
        // Both counts default to 0 when the user has no engagements.
        Engagements engagements = user.getEngagements();

        if (engagements != null)
        {
            userCard.setBumpsReceived(engagements.getLikesReceived());
            userCard.setBumpsGiven(engagements.getLikesGiven());
        }
        else
        {
            userCard.setBumpsReceived(0);
            userCard.setBumpsGiven(0);

        }
    }

    private void bindLabels()
    {
        String upvotesGivenText = forumProfileScreen.getUpvotesText();
        userCard.setBumpsGivenLabel(upvotesGivenText);
        String upvotesReceivedText = forumProfileScreen.getUpvotedText();
        userCard.setBumpsReceivedLabel(upvotesReceivedText);
    }

    private void bindFanStatus()
    {
        // An empty tier is shown when the user has no fan loyalty data.
        String tier = user.getFanLoyalty() != null ? user.getFanLoyalty().getTier() : "";
        userCard.setThisWeekStatus(tier);
    }

    private void bindStatusLabel()
    {
        String userStatusLabelText = forumProfileScreen.getStatusText();
        userCard.setThisWeekStatusLabel(userStatusLabelText);
    }

    @Override
    public void onNotificationCount(int count)
    {
        // Reached through the callback sent from onSwipeState.
        view.updateNotificationBadge(count);
    }

    private void sendViewTracking()
    {
        // Rewrites each configured view-tracking URL with the room type, the room's own user id
        // and the current feed, then sends them all in one batch. The room type comes from
        // setProfileIdentity, so this relies on loadProfile having run.
        if (profileRoom.getTracking() != null)
        {
            Collection<String> urls = profileRoom.getTracking().getComponentViewTrackingUrls();
            Collection<String> trackingUrls = new ArrayList<>();

            for (String trackingUrl : urls)
            {
                String url = new UriParser(trackingUrl).roomId(trackingRoomType).userId(profileRoom.getUserId())
                        .context(FeedContext.getCurrentFeed()).parse();
                trackingUrls.add(url);
            }

            Requests.sendTrackingPing(trackingUrls);
        }
    }

    private void onUserLoaded(User loadedUser)
    {
        // Results that arrive after the activity is gone are ignored. Otherwise the user is
        // replaced, and card, navigation and identity are rebuilt for them. The card kept from the
        // previous bind is then bound again.
        if (view.isActivityValid())
        {
            user = loadedUser;

            initializeCard();
            loadProfile();
            if (isCreator())
            {
                bindCreatorCard(creatorCard);
            }
            else
            {
                bindUserCard(userCard);
            }
        }
    }

    static void applyRoomSwipeIndicators(ScreenNavigationView navigationView, ProfileRoom profileRoom)
    {
        // Orientations 0, 1 and 2 each set both indicators; any other value leaves them as they
        // are.
        switch (profileRoom.getRoomOrientation())
        {
            case 0:
                navigationView.setTopSwipeIndicatorGone();
                navigationView.setBottomSwipeIndicatorVisible();
                navigationView.setBottomIndicatorDown();
                break;
            case 1:
                navigationView.setTopSwipeIndicatorVisible();
                navigationView.setBottomSwipeIndicatorGone();
                navigationView.setTopIndicatorDown();
                break;
            case 2:
                navigationView.setTopSwipeIndicatorGone();
                navigationView.setBottomSwipeIndicatorGone();
                break;
        }
    }

    private void setProfileIdentity()
    {
        User userLogin = model.getUserLogin();
        String identity = userLogin != null ? userLogin.getId() : "";
        String userId = user.getId();

        // Same three-way split as setupNavigation, and the tracking room type and coachmark key
        // always change together.
        if (identity != null && userId != null && identity.equalsIgnoreCase(userId))
        {
            trackingRoomType = "current_user";
            coachmarkKey = "user";
        }
        else if (isCreator())
        {
            trackingRoomType = "creator";
            coachmarkKey = "creator";
        }
        else
        {
            trackingRoomType = "other_user";
            coachmarkKey = "other";
        }
    }

    public static void sendAppErrorTracking(String message)
    {
        Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_RELATED_CONTENT_MISSING_ASSETS, message);
    }

    // Orientation 2 rooms are tracked right away, others only once both flags are set
    public void onSwipeState(boolean isVisible, boolean isCurrent)
    {
        // Because && binds tighter than ||, this reads as orientation 2, or visible and current
        // together. Every qualifying call sends the view pings again. The unread count is fetched
        // only when the own-profile notifications item was stored.
        if (profileRoom.getRoomOrientation() == 2 || isVisible && isCurrent)
        {
            sendViewTracking();
            if (menuItems.containsKey("Accessory notifications"))
            {
                Requests.getUnreadNotificationCount(new UnreadNotificationCountCallback<>(this), networkResources.getNotificationUnreadCountURL());
            }
        }
    }

    /**
     * Rebinds the stored card with the model's login data on account updates for the user's own
     * profile. The weak reference lets the presenter be collected while the model still holds the
     * listener; after that, events are ignored.
     */
    static class UserLoginListener implements Model.ModelListener
    {
        private WeakReference<ProfilePresenter> userRef;

        public UserLoginListener(ProfilePresenter presenter)
        {
            userRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event type, Object data)
        {
            ProfilePresenter presenter = userRef.get();

            if (presenter != null)
            {
                UserLogin userLogin = model.getUserLogin();
                if (userLogin != null)
                {
                    presenter.user = userLogin;
                    if (presenter.isCreator())
                    {
                        presenter.bindCreatorCard(presenter.creatorCard);
                    }
                    else
                    {
                        presenter.bindUserCard(presenter.userCard);
                    }
                }

            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event type, Throwable e)
        {
            StringUtils.handleError(e);
        }
    }

    /**
     * Serves refreshUser: success hands the user to onUserLoaded, and failure only reaches the
     * error handler. The context is cast back to the presenter given to super.
     */
    private static class ProfileLoginCallback extends RequestCallback
    {

        private ProfileLoginCallback(ProfilePresenter presenter)
        {
            super(presenter);
        }

        @Override
        public void onSuccessCalled(Object resp, Object context)
        {
            onLoginSuccess((UserLogin) resp, (ProfilePresenter) context);
        }

        @Override
        public void onFailureCalled(ApiException error, Object context)
        {
            onLoginFailure(error, (ProfilePresenter) context);
        }

        public void onLoginSuccess(UserLogin userLoginByToken, ProfilePresenter profilePresenter)
        {
            profilePresenter.onUserLoaded(userLoginByToken);
        }

        public void onLoginFailure(ApiException error, ProfilePresenter profilePresenter)
        {
            StringUtils.handleError(error);
        }
    }

    /**
     * Held weakly like UserLoginListener. It reacts only to ACCOUNT_UPDATE, by re-evaluating the
     * creator upgrade icon.
     */
    static class AccountUpdateListener implements Model.ModelListener
    {
        private WeakReference<ProfilePresenter> userRef;

        public AccountUpdateListener(ProfilePresenter presenter)
        {
            userRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event type, Object data)
        {
            ProfilePresenter presenter = userRef.get();

            if (presenter != null)
            {
                if (type == Model.Event.ACCOUNT_UPDATE)
                {
                    presenter.updateUpgradeIcon();
                }
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event type, Throwable e)
        {
            StringUtils.handleError(e);
        }
    }

    /**
     * Holds the presenter weakly. A Throwable failure is cast to ApiException and routed to the
     * overload, which reports it only while the presenter is alive.
     */
    static class TosCallback implements ResponseCallback
    {
        private WeakReference<ProfilePresenter> presenterRef;

        public TosCallback(ProfilePresenter presenter)
        {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(Object html)
        {
            showHtmlPage((String) html);
        }

        @Override
        public void onFailure(Throwable throwable)
        {
            onFailure((ApiException) throwable);
        }

        public void showHtmlPage(String html)
        {
            ProfilePresenter presenter = presenterRef.get();

            if (presenter != null)
            {
                presenter.view.navigateToWebPageWithHtml(html);
            }
        }

        @Override
        public void onFailure(ApiException exception)
        {
            ProfilePresenter presenter = presenterRef.get();
            if (presenter != null)
            {
                StringUtils.handleError(exception);
            }
        }
    }

    /**
     * On success it appends the page and then tries to show the coachmark.
     */
    static class RelatedContentCallback extends RequestCallback
    {

        public RelatedContentCallback(ProfilePresenter presenter)
        {
            super(presenter);
        }

        @Override
        public void onSuccessCalled(Object resp, Object context)
        {
            onRelatedLoaded((ContentReferences) resp, (ProfilePresenter) context);
        }

        public void onRelatedLoaded(ContentReferences contentReferences, ProfilePresenter presenter)
        {
            presenter.appendRelatedContent(contentReferences.getContentReferences());
            presenter.showCoachmark();
        }
    }

    static class FollowCallback extends RequestCallback
    {
        /**
         * Remembers the requested state so that success can store it on the user.
         */
        private boolean following;

        public FollowCallback(ProfilePresenter presenter, boolean following)
        {
            super(presenter);
            this.following = following;
        }

        @Override
        public void onSuccessCalled(Object resp, Object context)
        {
            applyFollow(resp, (ProfilePresenter) context);
        }

        @Override
        public void onFailureCalled(ApiException error, Object context)
        {
            onFollowFailure(error, (ProfilePresenter) context);
        }

        /**
         * A toast appears only when following; unfollowing updates the state and icon silently.
         */
        public void applyFollow(Object resp, ProfilePresenter presenter)
        {
            if (presenter != null)
            {
                User loadedUser = presenter.user;
                ScreenNavigationView view = presenter.view;
                loadedUser.setFollowing(following);
                view.refreshVoteIcon(following);

                if (following)
                {
                    view.showFollowToast(loadedUser.getName());
                }
            }
        }

        public void onFollowFailure(ApiException error, ProfilePresenter presenter)
        {
            if (presenter != null)
            {
                presenter.view.refreshVoteIcon(presenter.user.isFollowing());
                StringUtils.handleError(error);
            }
        }
    }
}
