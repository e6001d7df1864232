/*
 * Static access point for themed UI values and app configuration, with no state of its own.
 * Per-screen colors, fonts, prompts and stream details go straight to ComponentFacadeHelper. Many
 * getters first read ComponentFacadeHelper.COMPONENT_CACHE by key and, when the entry is null,
 * fall back to a matching helper getter. Navigation-bar and layout values come from
 * ComponentFacadeHelper.SCAFFOLD, sometimes cast to a specific scaffold subtype, while init data,
 * screens and the user login come from the Model singleton. The icon setters apply a
 * TemplateImageHelper to a view or menu item, and hide a menu item when there is no icon.
 */
package com.daltaro.model;

import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.widget.ImageView;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.room.Room;

import java.util.ArrayList;
import java.util.List;

public class ComponentFacade {

    /**
     * Resolves to the nav bar appearance's text color, through getNavBarIconTintColor.
     */
    public static int getUnselectedSegmentIndicatorColor() {
        return ComponentFacade.getNavBarIconTintColor();
    }

    /**
     * Background color of a selector
     */
    @Deprecated
    public static int getSelectorBackgroundColor() {
        // Shares the cached SELECTOR_BACKGROUND_COLOR entry with
        // getRoundedSelectorSelectedTextColor, falling back to the nav bar background color.
        return getRoundedSelectorSelectedTextColor();
    }

    /**
     * The color of the segment indicator on the selected segment
     */
    @Deprecated
    public static int getSelectedSegmentIndicatorColor() {
        // Casting the cache entry to int unboxes it: an absent entry throws NullPointerException,
        // and a non-Integer entry throws ClassCastException.
        return (int) ComponentFacadeHelper.COMPONENT_CACHE.getComponent(ComponentFacadeHelper.SELECTOR_INDICATOR_COLOR);
    }

    /**
     * Text color of the selector
     */
    @Deprecated
    public static int getSelectorTextColor() {
        // Resolves to the cached SELECTOR_TEXT_COLOR, or otherwise the nav bar text color.
        return getRoundedSelectorUnselectedTextColor();
    }

    /**
     * Every screen-based prompt, color, font and stream getter below forwards to the helper
     * unchanged and adds no caching or fallback here.
     */
    public static List<String> getPrompts(Screen screen) {
        return ComponentFacadeHelper.getPrompts(screen);
    }

    public static String getPrompt(Screen screen) {
        return ComponentFacadeHelper.getPrompt(screen);
    }

    public static String getButtonPrompt(Screen screen) {
        return ComponentFacadeHelper.getButtonPrompt(screen);
    }

    public static String getScreenPrompt(Screen screen) {
        return ComponentFacadeHelper.getScreenPrompt(screen);
    }

    public static String getButtonSuccessMessage(Screen screen) {
        return ComponentFacadeHelper.getButtonSuccessMessage(screen);
    }

    public static String getScreenSuccessMessage(Screen screen) {
        return ComponentFacadeHelper.getScreenSuccessMessage(screen);
    }

    public static int getColorText(Screen screen) {
        return ComponentFacadeHelper.getColorText(screen);
    }

    public static int getColorLink(Screen screen) {
        return ComponentFacadeHelper.getColorLink(screen);
    }

    public static int getColorTextPlaceholder(Screen screen) {
        return ComponentFacadeHelper.getColorTextPlaceholder(screen);
    }

    public static int getColorTextContent(Screen screen) {
        return ComponentFacadeHelper.getColorTextContent(screen);
    }

    public static int getColorAccent(Screen screen) {
        return ComponentFacadeHelper.getColorAccent(screen);
    }

    public static int getColorAccentSecondary(Screen screen) {
        return ComponentFacadeHelper.getColorAccentSecondary(screen);
    }

    public static int getCreatorColor(Screen screen) {
        return ComponentFacadeHelper.getCreatorColor(screen);
    }

    public static int getPromptColor(Screen screen) {
        return ComponentFacadeHelper.getPromptColor(screen);
    }

    public static Font getFontHeading1(Screen screen) {
        return ComponentFacadeHelper.getFontHeading1(screen);
    }

    public static Font getFontHeading2(Screen screen) {
        return ComponentFacadeHelper.getFontHeading2(screen);
    }

    public static Font getFontLabel1(Screen screen) {
        return ComponentFacadeHelper.getFontLabel1(screen);
    }

    public static Font getFontParagraph(Screen screen) {
        return ComponentFacadeHelper.getFontParagraph(screen);
    }

    public static Font getFontButton1(Screen screen) {
        return ComponentFacadeHelper.getFontButton1(screen);
    }

    public static Font getCreatorFont(Screen screen) {
        return ComponentFacadeHelper.getCreatorFont(screen);
    }

    public static Font getPromptFont(Screen screen) {
        return ComponentFacadeHelper.getPromptFont(screen);
    }

    /**
     * The color of the text for the selected item on the rounded selector
     */
    @Deprecated
    public static int getRoundedSelectorSelectedTextColor() {
        // Looks up SELECTOR_BACKGROUND_COLOR, the same cache key getSelectorBackgroundColor ends
        // up reading.
        Integer color = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.SELECTOR_BACKGROUND_COLOR);
        // Without a cached color, the selector takes the nav bar's background color.
        return color != null ? color.intValue() : getNavBarBackgroundColor();
    }

    /**
     * The color of the text for the non-selected item on the rounded selector
     */
    @Deprecated
    public static int getRoundedSelectorUnselectedTextColor() {
        Integer color = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.SELECTOR_TEXT_COLOR);
        // Falls back through getUnselectedSegmentIndicatorColor to the scaffold nav bar text
        // color, so a value is found even with an empty cache.
        return color != null ? color.intValue() : getUnselectedSegmentIndicatorColor();
    }

    public static String getStreamUrlFor(Screen screen) {
        return ComponentFacadeHelper.getStreamUrlFor(screen);
    }

    public static String getStreamTypeFor(Screen screen) {
        return ComponentFacadeHelper.getStreamTypeFor(screen);
    }

    @Deprecated
    public static ColorStateList getSelectorTextColors() {
        // No fallback, so this returns null when the cache holds no SELECTOR_TEXT_COLORS entry.
        return (ColorStateList) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.SELECTOR_TEXT_COLORS);
    }

    public static int getNavBarBackgroundColor() {
        Integer result = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.NAV_BAR_BACKGROUND_COLOR);
        // Auto-unboxes the cached Integer when present; otherwise the helper's value is used.
        return result != null ? result : ComponentFacadeHelper.getNavBarBackgroundColor();
    }

    public static int getNavBarTextColor(
            Scaffold.NavigationBarAppearance navigationBarAppearance) {
        return ComponentFacadeHelper.getNavBarTextColor(navigationBarAppearance);
    }

    public static int getBackgroundColor(Background background) {
        return ComponentFacadeHelper.getBackgroundColor(background);
    }


    /**
     * A missing inbox icon leaves the ImageView untouched, unlike the menu item setters, which
     * hide their item.
     */
    public static void setNavBarInboxIcon(ImageView imageView, int viewId) {
        TemplateImageHelper navBarInboxIcon = ComponentFacadeHelper.getNavBarInboxIcon();
        if (navBarInboxIcon != null) {
            navBarInboxIcon.setImage(imageView, viewId);
        }
    }

    /**
     * Hiding the item when no icon is configured keeps an empty, imageless menu slot from showing.
     */
    public static void setNavBarChannelsIcon(MenuItem menuItem, int itemId) {
        TemplateImageHelper navBarChannelsIcon = ComponentFacadeHelper.getNavBarChannelsIcon();
        if (navBarChannelsIcon != null) {
            navBarChannelsIcon.setImage(menuItem, itemId);
        } else {
            menuItem.setVisible(false);
        }
    }

    public static void setNavBarSettingsIcon(MenuItem menuItem, int itemId) {
        TemplateImageHelper navBarSettingsIcon = ComponentFacadeHelper.getNavBarSettingsIcon();
        if (navBarSettingsIcon != null) {
            navBarSettingsIcon.setImage(menuItem, itemId);
        } else {
            menuItem.setVisible(false);
        }
    }

    /**
     * Returns the same value as getNavBarIconTintColor; both read the nav bar appearance's text
     * color.
     */
    public static int getNavBarTextColor() {
        return ComponentFacadeHelper.SCAFFOLD.getNavigationBarAppearance().getTextColor();
    }

    public static int getNavBarIconTintColor() {
        return ComponentFacadeHelper.SCAFFOLD.getNavigationBarAppearance().getTextColor();
    }

    public static void setNavBarProfileIcon(MenuItem menuItem, int itemId) {
        TemplateImageHelper navBarProfileIcon = ComponentFacadeHelper.getNavBarProfileIcon();
        if (navBarProfileIcon != null) {
            navBarProfileIcon.setImage(menuItem, itemId);
        } else {
            menuItem.setVisible(false);
        }
    }

    public static void setSearchSmallIcon(MenuItem menuItem, int itemId) {
        // No null check: the helper must return an icon, or this throws NullPointerException.
        ComponentFacadeHelper.getSearchSmallIcon().setImage(menuItem, itemId);
    }

    /**
     * Returns a boxed Integer, which is null when both the cache entry and the helper value are
     * null.
     */
    public static Integer getDefaultAvatarIconId() {
        Integer icon = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.DEFAULT_AVATAR_ICON_ID);
        return icon != null ? icon : ComponentFacadeHelper.getDefaultAvatarIconId();
    }

    /**
     * The icon to play a video
     */
    @Deprecated
    public static Integer getPlayVideoIconId() {
        Integer icon = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.PLAY_VIDEO_ICON_ID);
        return icon != null ? icon : ComponentFacadeHelper.getPlayVideoIconId();
    }

    /**
     * The poll option icon
     */
    @Deprecated
    public static Integer getPollOrIconId() {
        Integer icon = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.POLL_OR_ICON_ID);
        return icon != null ? icon : ComponentFacadeHelper.getPollOrIconId();
    }

    /**
     * The icon to create a poll
     */
    @Deprecated
    public static Integer getPollCreateIconId() {
        // Cache only, with no helper fallback, so a missing entry yields null.
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.POLL_CREATE_ICON_ID);
    }

    /**
     * The icon shown on an empty inbox
     */
    @Deprecated
    public static Integer getEmptyInboxIconId() {
        Integer iconId = (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.INBOX_EMPTY_INBOX_ICON_ID);
        return iconId != null ? iconId : ComponentFacadeHelper.getInboxEmptyInboxIconId();
    }

    /**
     * The url for error analytics
     */
    public static String getErrorAnalyticsUrl() {
        // Follows the Model init data through tracking resources; a null link anywhere in the
        // chain throws NullPointerException.
        return Model.getInstance().getInitData().getTrackingResources().getErrorAnalyticsUrl();
    }

    /**
     * Overloaded with the ImageView version below; both apply the same compose icon with no null
     * check.
     */
    public static void setInboxComposeMessageIcon(MenuItem menuItem, int itemId) {
        ComponentFacadeHelper.getInboxComposeMessageIcon().setImage(menuItem, itemId);
    }

    /**
     * Icon to compose a message
     */
    @Deprecated
    public static void setInboxComposeMessageIcon(ImageView iconView, int viewId) {
        ComponentFacadeHelper.getInboxComposeMessageIcon().setImage(iconView, viewId);
    }

    public static String getNavBarCreatorLogoStyle() {
        return ComponentFacadeHelper.SCAFFOLD.getNavigationBarAppearance().getCreatorLogoStyle();
    }

    @Deprecated
    public static Integer getUserIconId() {
        // Read from the cache only, so a missing entry yields null; the four getters that follow
        // work the same way.
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.USER_ICON_ID);
    }

    @Deprecated
    public static Integer getFollowUserForFloatingButtonIconId() {
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.FOLLOW_USER_FLOATING_BUTTON_ICON_ID);
    }

    @Deprecated
    public static Integer getFollowingUserForFloatingButtonIconId() {
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.FOLLOWING_USER_FLOATING_BUTTON_ICON_ID);
    }

    @Deprecated
    public static Integer getEditProfileButtonId() {
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.EDIT_PROFILE_BUTTON_ID);
    }

    @Deprecated
    public static Integer getFollowingButtonId() {
        return (Integer) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.FOLLOWING_BUTTON_ID);
    }

    public static NetworkResources getNetworkResources() {
        return Model.getInstance().getInitData().getNetworkResources();
    }

    /**
     * Chained through the init data's subscription, so a missing subscription throws
     * NullPointerException.
     */
    public static boolean isVipEnabled() {
        return Model.getInstance().getInitData().getSubscription().isEnabled();
    }

    public static Tracking getGlobalTracking() {
        return Model.getInstance().getInitData().getTracking();
    }

    public static Screen.ForumScreen getVipForumScreen() {
        // The cached screen wins; the helper is consulted only when the cache entry is null, as in
        // the two forum-screen getters that follow.
        Screen.ForumScreen component = (Screen.ForumScreen) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.VIP_FORUM_SCREEN);
        return component != null ? component : ComponentFacadeHelper.getVipForumScreen();
    }

    public static Screen.ForumScreen getMainForumScreen() {
        Screen.ForumScreen component = (Screen.ForumScreen) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.FORUM_SCREEN);
        return component != null ? component : ComponentFacadeHelper.getMainForumScreen();
    }

    public static Screen.UpvotedPostsScreen getUpvotedPostsScreen() {
        Screen.UpvotedPostsScreen component = (Screen.UpvotedPostsScreen) ComponentFacadeHelper.COMPONENT_CACHE
                .getComponent(ComponentFacadeHelper.UPVOTED_POSTS_SCREEN);
        return component != null ? component : ComponentFacadeHelper.getUpvotedPostsScreen();
    }

    @Deprecated
    public static Screen getRightNavigation() {
        // Requires SCAFFOLD to be a SideNavScaffold, otherwise ClassCastException; the reference
        // id is then resolved to a full screen through Model.
        Screen rightNavigation =
                ((Scaffold.SideNavScaffold) ComponentFacadeHelper.SCAFFOLD).getRightNavigation();
        return Model.getInstance().getScreen(rightNavigation.getReferenceId());
    }

    public static Room getTopNavigation() {
        // Throws ClassCastException when SCAFFOLD is not a WindowScaffold.
        return ((Scaffold.WindowScaffold) ComponentFacadeHelper.SCAFFOLD).getTopNavigation();
    }

    public static List<com.daltaro.model.festival.Coachmark> getCoachmarks() {
        return ComponentFacadeHelper.SCAFFOLD.getCoachmarks();
    }

    public static String replaceOwnerName(String originalString) {
        // An empty input is returned as is. Otherwise String.replace swaps every occurrence of the
        // Owner.CREATOR placeholder, so a string containing it twice gets the owner name twice.
        // The owner is looked up only when the placeholder is present.
        return !StringUtils.isEmpty(originalString) && originalString.contains(Owner.CREATOR) ?
                originalString.replace(
                    Owner.CREATOR,
                    Model.getInstance().getInitData().getOwner().getName()
                ) :
                originalString;
    }

    public static Screen.ForumProfileScreen getProfileScreen() {
        // A null profile screen passes the cast, which getRelatedContentForUserUrl relies on.
        return (Screen.ForumProfileScreen) ComponentFacadeHelper.SCAFFOLD.getUserProfileScreen();
    }

    public static String getRelatedContentForUserUrl() {
        Screen.ForumProfileScreen forumProfileScreen = getProfileScreen();
        // Returns an empty string, not null, when no profile screen is configured.
        return forumProfileScreen != null ? forumProfileScreen.getStreamUrl() : "";
    }

    /**
     * List of quick tour items, or an empty list when none are configured.
     */
    public static List<QuickTour> getQuickTours() {
        List<QuickTour> quickTours = ComponentFacadeHelper.SCAFFOLD.getQuickTourScreen();
        // A null scaffold value becomes a fresh empty list on each call; a non-null value is the
        // scaffold's own list, so changes made to it reach the scaffold.
        return quickTours == null ? new ArrayList<>() : quickTours;
    }

    public static Button getVipButton() {
        return ComponentFacadeHelper.SCAFFOLD.getVipButton();
    }

    public static String getUserInfoUrl() {
        NetworkResources networkResources = getNetworkResources();
        // Returns null when network resources are missing, whereas getDeleteContentUrl below does
        // no such check.
        return networkResources == null ? null : networkResources.getUserInfoURL();
    }

    public static Screen.VipPayGateScreen getVipPaygateScreen() {
        Screen.VipPayGateScreen component = (Screen.VipPayGateScreen) ComponentFacadeHelper.COMPONENT_CACHE
            .getComponent(ComponentFacadeHelper.VIP_PAYGATE_SCREEN);
        return component != null ? component : ComponentFacadeHelper.getVipPaygateScreen();
    }

    /**
     * Any failure leaves the result null: a null destination, or a reference id that Model cannot
     * resolve to a screen, throws inside the try and is swallowed.
     */
    public static Class getHandlerFromAccessoryMenuItem(Menu.MenuItem menuItem) {
        Class handler = null;

        try {
            String referenceId = menuItem.getDestination().getReferenceId();
            Screen screen = Model.getInstance().getScreen(referenceId);
            handler = screen.getHandler();
        } catch (Exception e) {
            // The handler could not be resolved; null is returned.
        }

        return handler;
    }

    public static String getDeleteContentUrl() {
        // Throws NullPointerException when network resources are absent.
        return getNetworkResources().getContentDeleteURL();
    }

    public static com.daltaro.model.festival.UserLogin getUserLogin() {
        return Model.getInstance().getUserLogin();
    }

    public static void setUserLogin(com.daltaro.model.festival.UserLogin login) {
        // Replaces the login held by the Model singleton, which getUserLogin reads back.
        Model.getInstance().setUserLogin(login);
    }

    public static Background getBackupBackground() {
        Background background = null;
        try {
            // Only ClassCastException is caught, so the result is null for other scaffold types,
            // or when a side navigation scaffold has no backup background.
            background = ((Scaffold.SideNavScaffold) ComponentFacadeHelper.SCAFFOLD)
                    .getBackupBackground();
        } catch (ClassCastException exception) {
            // Not a side navigation scaffold; there is no backup background.
        }
        return background;
    }

    public static List<WindowSection> getWindowMenu() {
        // Unlike getBackupBackground, the cast here is unguarded, so a scaffold of another type
        // throws ClassCastException.
        return ((Scaffold.WindowScaffold) ComponentFacadeHelper.SCAFFOLD).getWindowMenu();
    }

    public static Scaffold getHomeComponent() {
        return ComponentFacadeHelper.SCAFFOLD;
    }

    public static Class getHandlerFromReference(String currentReference) {
        Screen screen = Model.getInstance().getScreen(currentReference);
        // Returns null for an unknown reference; exceptions thrown by getHandler are not caught
        // here.
        return screen != null ? screen.getHandler() : null;
    }
}
