/*
 * Holds a screen-layout configuration deserialized from JSON: screen, menu, coachmark and
 * appearance descriptions that callers read through plain getters. Jackson builds it and reads the
 * "name" property to choose between this base class and its two subclasses, WindowScaffold and
 * SideNavScaffold, each adding its own navigation parts. Many screen fields carry
 * @ComponentHandlerMapping, which names the fragment or activity class paired with that screen.
 * Beyond getters, the only logic is a null fallback and some overrides in SideNavScaffold and a
 * color unwrap in NavigationBarAppearance. There are no public setters; the one setter,
 * setLeftNavigation, is package-private.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.activities.SideNavHomeActivity;
import com.daltaro.activities.VipActivity;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.fragments.ContentRoomFragment;
import com.daltaro.fragments.EditImageFragment;
import com.daltaro.fragments.EditVideoFragment;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.fragments.GifSearchFragment;
import com.daltaro.fragments.MainFeedFragment;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.VipFragment;
import com.daltaro.fragments.WebViewFragment;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.GridStream;
import com.daltaro.model.room.Room;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Jackson reads the "name" property to pick the concrete class: "window.scaffold" gives
 * WindowScaffold, "sideNav.scaffold" gives SideNavScaffold, and a missing or unmatched name falls
 * back to a plain Scaffold through defaultImpl.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "name", defaultImpl = Scaffold.class, 
        include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ 
     @JsonSubTypes.Type(value = Scaffold.WindowScaffold.class, name = "window.scaffold"),
     @JsonSubTypes.Type(value = Scaffold.SideNavScaffold.class, name = "sideNav.scaffold")
})
public class Scaffold extends Component  {

    private static final long serialVersionUID = -4512087280706578833L;

    // Dotted keys such as backup.background are set by @JsonProperty; fields without that
    // annotation, such as coachmarks or notificationScreen, are matched under Jackson's default
    // naming from the field or getter name.
    @JsonProperty("backup.background")
    private Background backupBackground;

    @JsonProperty("change.password.screen")
    private Screen changePasswordScreen;

    private List<com.daltaro.model.festival.Coachmark> coachmarks;

    // The annotation pairs this screen with ContentRoomFragment, as the other annotated screen
    // fields below name their own fragment or activity; fields without it, such as settingsScreen,
    // name none.
    @ComponentHandlerMapping(ContentRoomFragment.class)
    @JsonProperty("content.room.screen")
    private Screen contentRoomView;

    @JsonProperty("editProfile.screen")
    private Screen editProfileScreen;

    @ComponentHandlerMapping(GifSearchFragment.class)
    private Screen gifWorkspace;

    private GridStream gridStream;

    // Declared as the narrower Screen.ImageVideoLibraryScreen, so that is the type Jackson targets
    // for this key rather than a plain Screen.
    @ComponentHandlerMapping(GalleryFragment.class)
    private Screen.ImageVideoLibraryScreen imageVideoLibraryScreen;

    @ComponentHandlerMapping(EditImageFragment.class)
    private Screen imageWorkspace;

    @ComponentHandlerMapping(WebViewFragment.class)
    private Screen limitedWebView;

    private LoginAndRegistrationView loginAndRegistrationView;

    // Read from main.forum in the base class; SideNavScaffold overrides getMainForumScreen to
    // return its centerScreen instead, so for that subtype this field is never what the getter
    // returns.
    @ComponentHandlerMapping(MainFeedFragment.class)
    @JsonProperty("main.forum")
    private Screen.ForumScreen mainForumScreen;

    private NavigationBarAppearance navigationBarAppearance;

    private Screen notificationScreen;

    // Paired with the nested PublishActivity of WorkspaceActivity rather than with a fragment.
    @ComponentHandlerMapping(WorkspaceActivity.PublishActivity.class)
    private Screen.PublishScreen publishScreen;

    @JsonProperty("push.notifications.screen")
    private Screen pushNotificationScreen;

    @JsonProperty("related.content.context")
    private String relatedContentContext;

    private Screen settingsScreen;

    // Holds a list despite the singular name, and stays null when screens.quicktour is absent.
    @JsonProperty("screens.quicktour")
    private List<QuickTour> quickTourScreen;

    @JsonProperty("upvoted.posts.screen")
    private Screen upvotedPostsScreen;

    @ComponentHandlerMapping(ProfileFragment.class)
    private Screen userProfileScreen;

    @ComponentHandlerMapping(EditVideoFragment.class)
    private Screen videoWorkspace;

    @JsonProperty("button.go.vip")
    private Button vipButton;

    // Paired with VipFragment here; SideNavScaffold declares its own vipForum paired with
    // VipActivity, and its overriding getter returns that one instead.
    @ComponentHandlerMapping(VipFragment.class)
    private Screen.ForumScreen vipForum;

    @ComponentHandlerMapping(value = VipPayGateActivity.class)
    private Screen.VipPayGateScreen vipPaygateScreen;

    public Background getBackupBackground() {
        return backupBackground;
    }

    public Button getVipButton() {
        return vipButton;
    }

    public Screen getChangePasswordScreen() {
        return changePasswordScreen;
    }

    public List<com.daltaro.model.festival.Coachmark> getCoachmarks() {
        return coachmarks;
    }

    public Screen getEditProfileScreen() {
        return editProfileScreen;
    }

    public Screen getGifWorkspace() {
        return gifWorkspace;
    }

    public GridStream getGridStream() {
        return gridStream;
    }

    public Screen.ImageVideoLibraryScreen getImageVideoLibraryScreen() {
        return imageVideoLibraryScreen;
    }

    public Screen getImageWorkspace() {
        return imageWorkspace;
    }

    public Screen getLimitedWebView() {
        return limitedWebView;
    }

    public Screen getContentRoomView() {
        return contentRoomView;
    }

    public LoginAndRegistrationView getLoginAndRegistrationView() {
        return loginAndRegistrationView;
    }

    public Screen.ForumScreen getMainForumScreen() {
        return mainForumScreen;
    }

    public NavigationBarAppearance getNavigationBarAppearance() {
        return navigationBarAppearance;
    }

    public Screen getNotificationScreen() {
        return notificationScreen;
    }

    public Screen.PublishScreen getPublishScreen() {
        return publishScreen;
    }

    public Screen getPushNotificationScreen() {
        return pushNotificationScreen;
    }

    public String getRelatedContentContext()
    {
        return relatedContentContext;
    }

    public Screen getSettingsScreen()
    {
        return settingsScreen;
    }

    public List<QuickTour> getQuickTourScreen()
    {
        return quickTourScreen;
    }

    public Screen getUpvotedPostsScreen() {
        return upvotedPostsScreen;
    }

    public Screen getUserProfileScreen() {
        return userProfileScreen;
    }

    public Screen getVideoWorkspace() {
        return videoWorkspace;
    }

    public Screen.ForumScreen getVipForum() {
        return vipForum;
    }

    public Screen.VipPayGateScreen getVipPaygateScreen() {
        return vipPaygateScreen;
    }

    @Override
    public String toString() {
        // Prints the base fields only; subclasses replace this with their own field list.
        return "Scaffold{" +
                "backupBackground=" + backupBackground +
                ", changePasswordScreen=" + changePasswordScreen +
                ", coachmarks=" + coachmarks +
                ", editProfileScreen=" + editProfileScreen +
                ", gifWorkspace=" + gifWorkspace +
                ", gridStream=" + gridStream +
                ", imageVideoLibraryScreen=" + imageVideoLibraryScreen +
                ", imageWorkspace=" + imageWorkspace +
                ", limitedWebView=" + limitedWebView +
                ", contentRoomView=" + contentRoomView +
                ", loginAndRegistrationView=" + loginAndRegistrationView +
                ", mainForumScreen=" + mainForumScreen +
                ", navigationBarAppearance=" + navigationBarAppearance +
                ", notificationScreen=" + notificationScreen +
                ", publishScreen=" + publishScreen +
                ", pushNotificationScreen=" + pushNotificationScreen +
                ", relatedContentContext='" + relatedContentContext + '\'' +
                ", settingsScreen=" + settingsScreen +
                ", quickTourScreen=" + quickTourScreen +
                ", upvotedPostsScreen=" + upvotedPostsScreen +
                ", userProfileScreen=" + userProfileScreen +
                ", videoWorkspace=" + videoWorkspace +
                ", vipForum=" + vipForum +
                ", vipPaygateScreen=" + vipPaygateScreen +
                '}';
    }

    // Navigation bar styling nested inside Scaffold: background, text color and font, and a
    // creator-logo style string.
    public static class NavigationBarAppearance extends Entity {
        private static final long serialVersionUID = -7046074167155400261L;

        /**
         * Source-only marker on getCreatorLogoStyle showing the value is meant to be one of the
         * CREATOR_LOGO_ constants; it has no members and makes no runtime check, so any string
         * from the JSON passes through.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CreatorLogoStyle {
        }

        /**
         * Expected creatorLogoStyle strings; nothing in this class compares the parsed value with
         * them, so callers match it themselves, with "unknown" available for anything
         * unrecognised.
         */
        public static final String CREATOR_LOGO_FULL = "full";
        public static final String CREATOR_LOGO_CIRCLEICON = "circleIcon";
        public static final String CREATOR_LOGO_SQUAREDICON = "squareIcon";
        public static final String CREATOR_LOGO_STYLEUNKNOWN = "unknown";
        private Background background;
        @JsonProperty("color.text")
        private Color textColor;
        @JsonProperty("font.text")
        private Font textFont;
        private String creatorLogoStyle;

        public Background getBackground() {
            return background;
        }

        public @CreatorLogoStyle String getCreatorLogoStyle() {
            return creatorLogoStyle;
        }

        /**
         * Unwraps the Color to an int through getColor; textColor is null when color.text was
         * missing, and the call then throws NullPointerException, so this getter needs that key
         * present.
         */
        public int getTextColor() {
            return textColor.getColor();
        }

        public Font getTextFont() {
            return textFont;
        }

        @Override
        public String toString() {
            return "NavigationBarAppearance{" +
                    "background=" + background +
                    ", textColor=" + textColor +
                    ", textFont=" + textFont +
                    ", creatorLogoStyle='" + creatorLogoStyle + '\'' +
                    '}';
        }
    }

    // Deprecated layout paired with SideNavHomeActivity: a center forum screen between a left list
    // menu and a right screen. It hides two inherited fields with its own copies, so which value a
    // getter returns depends on the overrides below.
    @Deprecated
    @ComponentHandlerMapping(SideNavHomeActivity.class)
    public static class SideNavScaffold extends Scaffold {
        private static final long serialVersionUID = -2711808529213655588L;

        /**
         * Returned by both getCenterScreen and the overriding getMainForumScreen.
         */
        private Screen.ForumScreen centerScreen;

        private ListMenu leftNavigation;

        /**
         * This field hides the inherited editProfileScreen and reads the key "editProfileScreen"
         * rather than "editProfile.screen". getEditProfileScreen returns this field when set, and
         * otherwise the inherited one.
         */
        @JsonProperty("editProfileScreen")
        private Screen editProfileScreen;

        private Screen rightNavigation;

        /**
         * A primitive boolean, so it is false when the key is absent.
         */
        @JsonProperty("show.list.menu.on.launch")
        private boolean showListMenuOnLaunch;

        /**
         * Same name as the inherited vipForum but a separate field, paired with VipActivity
         * instead of VipFragment; the overriding getVipForum returns this one.
         */
        @Deprecated
        @ComponentHandlerMapping(VipActivity.class)
        private Screen.ForumScreen vipForum;

        public Screen.ForumScreen getCenterScreen() {
            return centerScreen;
        }

        public ListMenu getLeftNavigation() {
            return leftNavigation;
        }

        /**
         * Package-private, so only code in com.daltaro.model can replace the left menu after
         * parsing.
         */
        void setLeftNavigation(ListMenu leftNavigation) {
            this.leftNavigation = leftNavigation;
        }

        /**
         * Ignores the inherited main.forum value: if centerScreen is null the result is null even
         * when mainForumScreen was parsed.
         */
        @Override
        public Screen.ForumScreen getMainForumScreen() {
            return centerScreen;
        }

        @Override
        public Screen getEditProfileScreen() {
            return editProfileScreen != null ? editProfileScreen : super.getEditProfileScreen();
        }

        public Screen getRightNavigation() {
            return rightNavigation;
        }

        @Override
        @Deprecated
        public Screen.ForumScreen getVipForum() {
            return vipForum;
        }

        public boolean isShowListMenuOnLaunch() {
            return showListMenuOnLaunch;
        }

        @Override
        public String toString() {
            // Prints only the fields declared in this subclass, not the inherited Scaffold ones.
            return "SideNavScaffold{" +
                    "centerScreen=" + centerScreen +
                    ", leftNavigation=" + leftNavigation +
                    ", rightNavigation=" + rightNavigation +
                    ", showListMenuOnLaunch=" + showListMenuOnLaunch +
                    ", vipForum=" + vipForum +
                    '}';
        }
    }

    // Layout paired with WindowActivity, chosen when the JSON name is window.scaffold; it adds a
    // top navigation room and a sectioned window menu to the base screens.
    @ComponentHandlerMapping(WindowActivity.class)
    public static class WindowScaffold extends Scaffold {
        private static final long serialVersionUID = -2096164905407660553L;

        @JsonProperty("top.navigation")
        private Room topNavigation;

        /**
         * Null when window.menu is absent, so callers iterating it must check first.
         */
        @JsonProperty("window.menu")
        private List<WindowSection> windowMenu;

        public Room getTopNavigation() {
            return topNavigation;
        }

        public List<WindowSection> getWindowMenu() {
            return windowMenu;
        }

        @Override
        public String toString() {
            return "WindowScaffold{" +
                    "windowMenu=" + windowMenu +
                    ", topNavigation=" + topNavigation +
                    '}';
        }
    }
}
