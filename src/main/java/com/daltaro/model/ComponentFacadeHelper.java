/*
 * Looks up display settings for UI code: prompts, colours, fonts, stream settings, nav-bar and
 * inbox icons, and a few screens, all taken from the app model. Most values are read by
 * reflection: a property name becomes a getter name, that getter is found on the object's runtime
 * class, and it is invoked, with any failure during invocation turning into null. Icons come from
 * the top navigation menu items captured when the class loads, searched by fixed identifier
 * strings such as "Menu Inbox". Several getters also store their result in the shared
 * COMPONENT_CACHE under an int key before returning it. Class initialization reads the Model
 * singleton's init data, so that data must be available before this class is first touched.
 */
package com.daltaro.model;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.activities.BumpedPostsActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

class ComponentFacadeHelper {
    /**
     * Source-retention marker: it is discarded at compile time, so it has no effect at run time
     * and does nothing to restrict which ints reach the cache.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComponentDatum {}

    /**
     * Map from the int keys below to looked-up values. Writes and reads must go through
     * putComponent and getComponent, because the public put and get are overridden to throw.
     */
    static class ComponentCache extends HashMap<Integer, Object> {
        /**
         * Calls super.put directly, which skips the throwing override. A repeated key replaces the
         * earlier value, and null values are stored as-is.
         */
        void putComponent(int key, Object value) {
            super.put(key, value);
        }

        /**
         * Calls super.get, so a missing key and a stored null both come back as null.
         */
        Object getComponent(final int key) {
            //noinspection SuspiciousMethodCalls
            return super.get(key);
        }

        /**
         * Any caller using the plain Map API gets UnsupportedOperationException here. This forces
         * use of the typed helper methods.
         */
        @Override
        public Object put(final Integer key, final Object value) {
            throw new UnsupportedOperationException("This map must check for ComponentDatum typedefs");
        }

        @Override
        public Object get(final Object key) {
            throw new UnsupportedOperationException("This map must check for ComponentDatum typedefs");
        }
    }

    /**
     * Read once when the class initializes. Every scaffold-based getter below shares this single
     * reference.
     */
    static final Scaffold SCAFFOLD = Model.getInstance().getInitData().getScaffold();

    /**
     * The list is fetched only once, at class initialization. If the top menu was null or had no
     * items then, this stays an empty list, and every menu lookup below finds nothing.
     */
    @Deprecated
    private static final List<Menu.MenuItem> sTopNavMenuItems = ComponentFactory.getTopNavMenuItems();

    static final ComponentCache COMPONENT_CACHE = new ComponentCache();

    /**
     * Int keys for screen-level entries in COMPONENT_CACHE. The values are all distinct, so
     * entries never overwrite each other across keys.
     */
    static final int STREAM_URL = 340;
    static final int USER_ICON_ID = 350;
    static final int TROPHY_SCREEN = 360;
    static final int FORUM_SCREEN = 370;
    static final int TUTORIAL_SCREEN = 380;
    static final int VIP_PAYGATE_SCREEN = 390;
    static final int VIP_FORUM_SCREEN = 400;
    static final int UPVOTED_POSTS_SCREEN = 410;

    /**
     * Int keys for icon and colour entries in COMPONENT_CACHE. They are distinct from each other
     * and from the screen keys above.
     */
    static final int DEFAULT_AVATAR_ICON_ID = 10;
    static final int EDIT_PROFILE_BUTTON_ID = 11;
    static final int FOLLOW_COUNTS_BACKGROUND_COLOR = 30;
    static final int FOLLOW_HASHTAG_ICON_ID = 40;
    static final int FOLLOW_USER_ICON_ID = 50;
    static final int FOLLOW_USER_FLOATING_BUTTON_ICON_ID = 60;
    static final int FOLLOWING_BUTTON_ID = 61;
    static final int FOLLOWING_HASHTAG_ICON_COLOR = 70;
    static final int FOLLOWING_HASHTAG_ICON_ID = 80;
    static final int FOLLOWING_USER_ICON_COLOR = 90;
    static final int FOLLOWING_USER_ICON_ID = 100;
    static final int FOLLOWING_USER_FLOATING_BUTTON_ICON_ID = 110;
    static final int FOLLOWING_PAGE_UNSELECTED_SELECTOR_ICON_COLOR = 120;
    static final int INBOX_COMPOSE_MESSAGE_ICON_ID = 130;
    static final int INBOX_EMPTY_INBOX_ICON_ID = 140;
    static final int NAV_BAR_MENU_ICON_ID = 150;
    static final int NAV_BAR_BACKGROUND_COLOR = 170;
    static final int NAV_BAR_CHANNELS_ICON_ID = 180;
    static final int NAV_BAR_CREATE_POST_ICON_ID = 200;
    static final int NAV_BAR_FIND_FRIENDS_ICON_ID = 210;
    static final int NAV_BAR_INBOX_ICON_ID = 220;
    static final int NAV_BAR_PROFILE_ICON_ID = 230;
    static final int NAV_BAR_SETTINGS_ICON_ID = 240;
    static final int PLAY_VIDEO_ICON_ID = 250;
    static final int POLL_CREATE_ICON_ID = 270;
    static final int POLL_OR_ICON_ID = 280;
    static final int PROFILE_USER_ICON_ID = 290;
    static final int SEARCH_LARGE_ICON_ID = 291;
    static final int SEARCH_SMALL_ICON_ID = 292;
    static final int SELECTOR_BACKGROUND_COLOR = 300;
    static final int SELECTOR_INDICATOR_COLOR = 310;
    static final int SELECTOR_TEXT_COLOR = 320;
    static final int SELECTOR_TEXT_COLORS = 330;

    // Non numbered property keys
    static final String STREAM_URL_IDENTIFIER = "streamUrl";
    /**
     * Property names passed to getMethodForProp, which resolves "streamUrl" to getStreamUrl and
     * "streamType" to getStreamType on the screen's class.
     */
    static final String STREAM_TYPE_IDENTIFIER = "streamType";

    /**
     * The same pattern is used by each screen getter through getPromptFont. A null screen fails at
     * getClass(). A screen class with no matching public getter throws
     * UnsupportedOperationException. A getter that exists but throws yields null.
     */
    static List<String> getPrompts (final Screen screen) {
        final Method prompts = getMethodForProp(screen.getClass(), "prompts");
        // The cast to List<String> is unchecked, so the element type is not verified at this
        // point.
        return (List<String>) invokeMethod(prompts, screen);
    }

    static String getPrompt (final Screen screen) {
        final Method prompt = getMethodForProp(screen.getClass(), "prompt");
        return (String) invokeMethod(prompt, screen);
    }

    static String getButtonPrompt (final Screen screen) {
        final Method buttonPrompt = getMethodForProp(screen.getClass(), "buttonPrompt");
        return (String) invokeMethod(buttonPrompt, screen);
    }

    static String getScreenPrompt (final Screen screen) {
        final Method screenPrompt = getMethodForProp(screen.getClass(), "screenPrompt");
        return (String) invokeMethod(screenPrompt, screen);
    }

    static String getButtonSuccessMessage (final Screen screen) {
        final Method buttonSuccessMessage = getMethodForProp(screen.getClass(), "buttonSuccessMessage");
        return (String) invokeMethod(buttonSuccessMessage, screen);
    }

    static String getScreenSuccessMessage (final Screen screen) {
        final Method screenSuccessMessage = getMethodForProp(screen.getClass(), "screenSuccessMessage");
        return (String) invokeMethod(screenSuccessMessage, screen);
    }

    /**
     * A getter whose return type does not fit the cast, for example a primitive int coming back
     * boxed as Integer, is fine here. A different type raises ClassCastException at this cast.
     */
    static Integer getColorText (final Screen screen) {
        final Method colorText = getMethodForProp(screen.getClass(), "colorText");
        return (Integer) invokeMethod(colorText, screen);
    }

    static Integer getColorLink (final Screen screen) {
        final Method colorLink = getMethodForProp(screen.getClass(), "colorLink");
        return (Integer) invokeMethod(colorLink, screen);
    }

    static Integer getColorTextPlaceholder (final Screen screen) {
        final Method colorTextPlaceholder = getMethodForProp(screen.getClass(), "colorTextPlaceholder");
        return (Integer) invokeMethod(colorTextPlaceholder, screen);
    }

    static Integer getColorTextContent (final Screen screen) {
        final Method colorTextContent = getMethodForProp(screen.getClass(), "colorTextContent");
        return (Integer) invokeMethod(colorTextContent, screen);
    }

    static Integer getColorAccent (final Screen screen) {
        final Method colorAccent = getMethodForProp(screen.getClass(), "colorAccent");
        return (Integer) invokeMethod(colorAccent, screen);
    }

    static Integer getColorAccentSecondary (final Screen screen) {
        final Method colorAccentSecondary = getMethodForProp(screen.getClass(), "colorAccentSecondary");
        return (Integer) invokeMethod(colorAccentSecondary, screen);
    }

    static Integer getCreatorColor (final Screen screen) {
        final Method creatorColor = getMethodForProp(screen.getClass(), "creatorColor");
        return (Integer) invokeMethod(creatorColor, screen);
    }

    static Integer getPromptColor (final Screen screen) {
        final Method promptColor = getMethodForProp(screen.getClass(), "promptColor");
        return (Integer) invokeMethod(promptColor, screen);
    }

    static Font getFontHeading1 (final Screen screen) {
        final Method fontHeading1 = getMethodForProp(screen.getClass(), "fontHeading1");
        return (Font) invokeMethod(fontHeading1, screen);
    }

    static Font getFontHeading2 (final Screen screen) {
        final Method fontHeading2 = getMethodForProp(screen.getClass(), "fontHeading2");
        return (Font) invokeMethod(fontHeading2, screen);
    }

    static Font getFontLabel1 (final Screen screen) {
        final Method fontLabel1 = getMethodForProp(screen.getClass(), "fontLabel1");
        return (Font) invokeMethod(fontLabel1, screen);
    }

    static Font getFontParagraph (final Screen screen) {
        final Method fontParagraph = getMethodForProp(screen.getClass(), "fontParagraph");
        return (Font) invokeMethod(fontParagraph, screen);
    }

    static Font getFontButton1 (final Screen screen) {
        final Method fontButton1 = getMethodForProp(screen.getClass(), "fontButton1");
        return (Font) invokeMethod(fontButton1, screen);
    }

    static Font getCreatorFont (final Screen screen) {
        final Method creatorFont = getMethodForProp(screen.getClass(), "creatorFont");
        return (Font) invokeMethod(creatorFont, screen);
    }

    static Font getPromptFont (final Screen screen) {
        final Method promptFont = getMethodForProp(screen.getClass(), "promptFont");
        return (Font) invokeMethod(promptFont, screen);
    }

    /**
     * Resolves the colour through the nav bar background's own "color" getter. The result is
     * cached under NAV_BAR_BACKGROUND_COLOR even when it is null.
     */
    static Integer getNavBarBackgroundColor() {
        final Background navBarBackground = SCAFFOLD.getNavigationBarAppearance().getBackground();
        final Integer navBarColor = getBackgroundColor(navBarBackground);
        COMPONENT_CACHE.putComponent(NAV_BAR_BACKGROUND_COLOR, navBarColor);
        return navBarColor;
    }

    static TemplateImageHelper  getNavBarInboxIcon() {
        // Like the channels lookup below, this returns null when the menu search finds nothing.
        final Menu.MenuItem inboxMenu = getMenuItemInternal("Menu Inbox", sTopNavMenuItems);
        return inboxMenu != null ? new TemplateImageHelper(inboxMenu.getIcon()) : null;
    }

    static TemplateImageHelper getNavBarChannelsIcon() {
        final Menu.MenuItem channelsMenu = getMenuItemInternal("Menu Channels", sTopNavMenuItems);
        return channelsMenu != null ? new TemplateImageHelper(channelsMenu.getIcon()) : null;
    }

    /**
     * Two-step search: first the top-level "Menu Profile" item, then its accessory items for "Menu
     * Settings". The method returns null if either step finds no match, and takes the first match
     * in list order.
     */
    static TemplateImageHelper getNavBarSettingsIcon() {
        TemplateImageHelper icon = null;
        final Menu.MenuItem profileMenu = getMenuItemInternal("Menu Profile", sTopNavMenuItems);
        if (profileMenu == null) {
            return null;
        }
        for (final Menu.MenuItem profileMenuItem : profileMenu.getAccessoryScreenMenuItems()) {
            if(profileMenuItem.getIdentifier().equals("Menu Settings")) {
                icon = new TemplateImageHelper(profileMenuItem.getIcon());
                break;
            }
        }
        return icon;
    }

    static TemplateImageHelper getNavBarProfileIcon() {
        final Menu.MenuItem profileMenu = getMenuItemInternal("Menu Profile", sTopNavMenuItems);
        return profileMenu != null ? new TemplateImageHelper(profileMenu.getIcon()) : null;
    }

    /**
     * The value is a compile-time drawable id, not read from the model. Caching it just makes it
     * available under DEFAULT_AVATAR_ICON_ID.
     */
    static Integer getDefaultAvatarIconId() {
        Integer avatarIconId = R.drawable.d_default_avatar_icon;
        COMPONENT_CACHE.putComponent(DEFAULT_AVATAR_ICON_ID, avatarIconId);
        return avatarIconId;
    }

    @Deprecated
    static Integer getPlayVideoIconId() {
        final Integer darkPlayBtnInt = R.drawable.d_play_video_icon;
        COMPONENT_CACHE.putComponent(PLAY_VIDEO_ICON_ID, darkPlayBtnInt);
        return darkPlayBtnInt;
    }

    @Deprecated
    static Integer getPollOrIconId() {
        final ContentView.StandardContentView mainContentView = null;
        final Integer orPointer = UIFactory.getImageResourceId(mainContentView.getOrIcon().getImageUrl());
        COMPONENT_CACHE.putComponent(POLL_OR_ICON_ID, orPointer);
        return orPointer;
    }

    /**
     * Requires a "Menu Inbox" item whose destination is a BasicMultiScreen that contains an
     * InboxScreen. There is no null check, so a missing item or inbox screen throws
     * NullPointerException, and a different destination type throws ClassCastException.
     */
    @Deprecated
    static TemplateImageHelper getInboxComposeMessageIcon() {
        final Menu.MenuItem inboxMenuItem = getMenuItemInternal("Menu Inbox", sTopNavMenuItems);
        final Screen.InboxScreen mainInboxScreen = getInboxScreenInternal((Screen.BasicMultiScreen) inboxMenuItem.getDestination());
        final TemplateImage icon = mainInboxScreen.getComposeMessageIcon();
        return new TemplateImageHelper(icon);
    }

    /**
     * Same inbox chain and preconditions as above. The empty-inbox image URL is mapped to a local
     * resource id through UIFactory, and the result is cached under INBOX_EMPTY_INBOX_ICON_ID.
     */
    static Integer getInboxEmptyInboxIconId() {
        final Menu.MenuItem inboxMenuItem = getMenuItemInternal("Menu Inbox", sTopNavMenuItems);
        final Screen.InboxScreen mainInboxScreen = getInboxScreenInternal((Screen.BasicMultiScreen) inboxMenuItem.getDestination());
        final Integer icnInt = UIFactory.getImageResourceId(mainInboxScreen.getEmptyInboxIcon().getImageUrl());
        COMPONENT_CACHE.putComponent(INBOX_EMPTY_INBOX_ICON_ID, icnInt);
        return icnInt;
    }

    /**
     * The small search icon is taken from the inbox screen, so it has the same "Menu Inbox"
     * preconditions. Unlike the id getters, this result is not cached.
     */
    static TemplateImageHelper getSearchSmallIcon() {
        final Menu.MenuItem inboxMenuItem = getMenuItemInternal("Menu Inbox", sTopNavMenuItems);
        final Screen.InboxScreen mainInboxScreen = getInboxScreenInternal((Screen.BasicMultiScreen) inboxMenuItem.getDestination());
        final TemplateImage searchIcon = mainInboxScreen.getSearchSmallIcon();
        return new TemplateImageHelper(searchIcon);
    }

    static String getStreamUrlFor(final Screen screen) {
        final Method urlForStream = getMethodForProp(screen.getClass(), STREAM_URL_IDENTIFIER);
        return (String) invokeMethod(urlForStream, screen);
    }

    static String getStreamTypeFor(final Screen screen) {
        final Method typeForStream = getMethodForProp(screen.getClass(), STREAM_TYPE_IDENTIFIER);
        return (String) invokeMethod(typeForStream, screen);
    }

    /**
     * Linear scan that returns the first item whose identifier equals the given string, or null
     * for no match or an empty list. Each item's identifier must be non-null, because equals is
     * called on it.
     */
    private static Menu.MenuItem getMenuItemInternal(final String identifier, final List<Menu.MenuItem> menuItems) {
        Menu.MenuItem destinationItem = null;
        for (final Menu.MenuItem menuItem : menuItems) {
            if(menuItem.getIdentifier().equals(identifier)) {
                destinationItem = menuItem;
                break;
            }
        }
        return destinationItem;
    }

    /**
     * Returned straight from the scaffold without caching, the same as getVipForumScreen below.
     */
    static Screen.ForumScreen getMainForumScreen() {
        return SCAFFOLD.getMainForumScreen();
    }

    static Screen.UpvotedPostsScreen getUpvotedPostsScreen() {
        // The model component is keyed by activity class and cast to UpvotedPostsScreen. A
        // component of another type throws ClassCastException. The result is cached under
        // UPVOTED_POSTS_SCREEN.
        Screen.UpvotedPostsScreen upvotedPostsScreen = (Screen.UpvotedPostsScreen) Model.getInstance().getComponent(BumpedPostsActivity.class);
        COMPONENT_CACHE.putComponent(UPVOTED_POSTS_SCREEN, upvotedPostsScreen);
        return upvotedPostsScreen;
    }

    static Screen.ForumScreen getVipForumScreen() {
        return SCAFFOLD.getVipForum();
    }

    static Screen.VipPayGateScreen getVipPaygateScreen() {
        final Screen.VipPayGateScreen vipPayGate = SCAFFOLD.getVipPaygateScreen();
        COMPONENT_CACHE.putComponent(VIP_PAYGATE_SCREEN, vipPayGate);
        return vipPayGate;
    }

    /**
     * Returns the first InboxScreen in the multi-screen's order, or null if none is found. Later
     * inbox screens are ignored.
     */
    private static Screen.InboxScreen getInboxScreenInternal(final Screen.BasicMultiScreen multiScreen) {
        Screen.InboxScreen mainInboxScreen = null;

        for (final Screen screen : multiScreen.getScreens()) {
            if (screen instanceof Screen.InboxScreen) {
                mainInboxScreen = (Screen.InboxScreen) screen;
                break;
            }
        }
        return mainInboxScreen;
    }

    /**
     * Resolves "color" to getColor on the background's runtime class. Backgrounds that lack that
     * getter throw UnsupportedOperationException rather than returning null.
     */
    static Integer getBackgroundColor(final Background background) {
        final Method colorMethod = getMethodForProp(background.getClass(), "color");
        return (Integer) invokeMethod(colorMethod, background);
    }

    static Integer getNavBarTextColor(final Scaffold.NavigationBarAppearance navBarAppearance) {
        final Method textColorProp = getMethodForProp(navBarAppearance.getClass(), "textColor");
        return (Integer) invokeMethod(textColorProp, navBarAppearance);
    }

    /**
     * For example, "startColor" becomes getStartColor. The start and end colours are each looked
     * up separately on the runtime class.
     */
    static Integer getBackgroundStartColor(final Background background) {
        final Method startColorProp = getMethodForProp(background.getClass(), "startColor");
        return (Integer) invokeMethod(startColorProp, background);
    }

    static Integer getBackgroundEndColor(final Background background) {
        final Method endColorProp = getMethodForProp(background.getClass(), "endColor");
        return (Integer) invokeMethod(endColorProp, background);
    }

    /**
     * Builds the getter name by prefixing "get" and upper-casing the character at index 3. For
     * example, "colorAccent" gives "getColorAccent". An empty property name leaves only "get", so
     * setCharAt(3) throws StringIndexOutOfBoundsException.
     */
    private static Method getMethodForProp(final Class<?> classToSearch, final String propertyName) {
        final StringBuilder keyBuilder = new StringBuilder("get");
        keyBuilder.append(propertyName);
        keyBuilder.setCharAt(3, Character.toUpperCase(keyBuilder.charAt(3)));

        Method getter = null;
        // getMethods() lists only public methods, including inherited ones. The first name match
        // wins, so overloads are not told apart by parameters.
        for (final Method method : classToSearch.getMethods()) {
            if (method.getName().equals(keyBuilder.toString())) {
                getter = method;
                break;
            }
        }
        // A missing getter is reported as UnsupportedOperationException naming both the class and
        // the property, rather than returning null.
        if (getter == null) {
            final String message = classToSearch.getName() + " does not contain property: " + propertyName;
            throw new UnsupportedOperationException(message);
        }
        return getter;
    }

    /**
     * Calls the getter with no arguments. Any exception, including one thrown inside the getter
     * and wrapped by reflection, is swallowed and null is returned, so callers cannot tell a
     * failure from a null property.
     */
    private static Object invokeMethod(final Method method, final Object objectToInvokeOn) {
        Object invocationResults = null;
        if(method != null) {
            try {
                invocationResults = method.invoke(objectToInvokeOn);
            } catch (Exception e) {
            }
        }
        return invocationResults;
    }

}
