/*
 * Describes app screens as a tree of Jackson-built model objects whose concrete class is chosen
 * from the JSON "name" property, with plain Screen used for names not in the table. Every
 * instance, nested or top level, passes through the single Screen constructor. That constructor
 * fixes a non-null id, taken from the input or generated as a random UUID, and hands the object to
 * Model.getInstance().addScreen before any other field is filled. Subclasses mostly hold theme
 * values. Their int color getters unwrap a Color and fail when it is missing, and many redeclare
 * background, title or titleImage and override the matching getter. Equality and hashing use only
 * the class and the id.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.activities.BumpedPostsActivity;
import com.daltaro.activities.ChangePasswordActivity;
import com.daltaro.activities.CinemaActivity;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.NotificationListActivity;
import com.daltaro.activities.PushNotificationActivity;
import com.daltaro.mvp.view.BumpsView;
import com.daltaro.mvp.view.TaglineView;
import com.daltaro.fragments.RegistrationEmailPasswordFragment;
import com.daltaro.fragments.RegistrationLoginFragment;
import com.daltaro.fragments.RegistrationNameFragment;
import com.daltaro.fragments.RegistrationProfilePicFragment;
import com.daltaro.fragments.SuggestedUsersFragment;
import com.daltaro.model.festival.Actions;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.CallToActionBar;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.EndVipButton;
import com.daltaro.model.festival.ErrorState;
import com.daltaro.model.festival.IdTrackingPair;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.MultipleSkuDialog;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.PushNotificationError;
import com.daltaro.model.festival.PushNotificationSection;
import com.daltaro.model.festival.TwoButtonAnimatedPollComposerButton;
import com.daltaro.model.festival.screens.AttributionBarScreen;
import com.daltaro.model.festival.screens.CaptionBarScreen;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.model.festival.screens.StayTunedImageScreen;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.sileria.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The base Screen class.
 */
@JsonSubTypes({
        // Each entry maps one exact value of the JSON "name" property to the class Jackson builds.
        // The @JsonTypeInfo settings below make "name" the type property and make plain Screen the
        // defaultImpl. Three different names ("chatFeed.subscreen", "mainFeed.subscreen" and
        // "chat.feed.subscreen") all produce ChatFeedScreen. VideoWorkspaceScreen,
        // GifWorkspaceScreen and ImageWorkspaceScreen have no entry in this table. A new subclass
        // needs its own entry here before any name can select it.
        @JsonSubTypes.Type(name = "addProfilePicture.screen",
                value = Screen.LoginAndRegistrationScreen.ProfilePictureScreen.class),
        @JsonSubTypes.Type(name = "basic.multiScreen", value = Screen.BasicMultiScreen.class),
        @JsonSubTypes.Type(name = "collections.screen", value = Screen.CollectionsDirectoryScreen.class),
        @JsonSubTypes.Type(name = "editProfile.screen", value = Screen.EditProfileScreen.class),
        @JsonSubTypes.Type(name = "inbox.screen", value = Screen.InboxScreen.class),
        @JsonSubTypes.Type(name = "modernEnterNameScreen.screen",
                value = Screen.LoginAndRegistrationScreen.RegistrationNameScreen.class),
        @JsonSubTypes.Type(name = "modernLanding.screen",
                value = Screen.LoginAndRegistrationScreen.LandingScreen.class),
        @JsonSubTypes.Type(name = "modernLoginEmailAndPassword.screen",
                value = Screen.LoginAndRegistrationScreen.LoginEmailAndPasswordScreen.class),
        @JsonSubTypes.Type(name = "modernRegisterEmailAndPassword.screen",
                value = Screen.LoginAndRegistrationScreen.RegisterEmailAndPasswordScreen.class),
        @JsonSubTypes.Type(name = "modernResetPassword.screen",
                value = Screen.LoginAndRegistrationScreen.ResetPasswordScreen.class),
        @JsonSubTypes.Type(name = "modernResetToken.screen",
                value = Screen.LoginAndRegistrationScreen.ResetTokenScreen.class),
        @JsonSubTypes.Type(name = "levelUp.interstitial", value = Screen.LevelUpScreen.class),
        @JsonSubTypes.Type(name = "achievement.interstitial", value = Screen.AchievementScreen.class),
        @JsonSubTypes.Type(name = "notifications.screen", value = Screen.NotificationsScreen.class),
        @JsonSubTypes.Type(name = "modernLoading.screen",
                value = Screen.LoginAndRegistrationScreen.LoadingScreen.class),
        @JsonSubTypes.Type(name = "suggestedUsers.screen",
                value = Screen.LoginAndRegistrationScreen.SuggestedUsersScreen.class),
        @JsonSubTypes.Type(name = "userProfile.screen", value = Screen.UserProfileScreen.class),
        @JsonSubTypes.Type(name = "standard.createSheet", value = Screen.CreateSheetScreen.class),
        @JsonSubTypes.Type(name = "settings.screen", value = Screen.SettingsScreen.class),
        @JsonSubTypes.Type(name = "streamDirectory.screen", value = Screen.StreamDirectoryScreen.class),
        @JsonSubTypes.Type(name = "vipPaygate.screen", value = Screen.VipPayGateScreen.class),
        @JsonSubTypes.Type(name = "forum.screen", value = Screen.ForumScreen.class),
        @JsonSubTypes.Type(name = "composer.subscreen", value = Screen.ComposerScreen.class),
        @JsonSubTypes.Type(name = "chatFeed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "mainFeed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "stage.subscreen", value = Screen.StageScreen.class),
        @JsonSubTypes.Type(name = "imageCamera.screen", value = Screen.ImageCameraScreen.class),
        @JsonSubTypes.Type(name = "image.creationFlow", value = Screen.ImageCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "imageVideoGallery.screen", value = Screen.ImageVideoLibraryScreen.class),
        @JsonSubTypes.Type(name = "library.creationFlow", value = Screen.LibraryCreateFlow.class),
        @JsonSubTypes.Type(name = "nativeCamera.creationFlow", value = Screen.NativeCameraCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "gif.creationFlow", value = Screen.GifCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "video.creationFlow", value = Screen.VideoCreateFlowScreen.class),
        @JsonSubTypes.Type(name = "videoCamera.screen", value = Screen.VideoCameraScreen.class),
        @JsonSubTypes.Type(name = "publish.screen", value = Screen.PublishScreen.class),
        @JsonSubTypes.Type(name = "forumProfile.screen", value = Screen.ForumProfileScreen.class),
        @JsonSubTypes.Type(name = "push.notifications.screen", value = Screen.PushNotificationScreen.class),
        @JsonSubTypes.Type(name = "change.password.screen", value = Screen.ChangePasswordScreen.class),
        @JsonSubTypes.Type(name = "upvoted.posts.screen", value = Screen.UpvotedPostsScreen.class),
        @JsonSubTypes.Type(name = "cinema.screen", value = Screen.CinemaScreen.class),
        @JsonSubTypes.Type(name = "chat.feed.subscreen", value = Screen.ChatFeedScreen.class),
        @JsonSubTypes.Type(name = "limitedWebView.screen", value = Screen.LimitedWebViewScreen.class),
        @JsonSubTypes.Type(name = "content.room.screen", value = Screen.ContentRoomViewScreen.class),
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "name",
        visible = true,
        defaultImpl = Screen.class)
public class Screen extends Component {
    // Each nested subclass declares its own serialVersionUID. Java compares the value per class
    // when reading a serialized object, so changing one value affects only streams that hold that
    // class.
    private static final long serialVersionUID = 254105962383636080L;
    public static final String FEED = "feed";
    public static final String STREAM_WITH_MARQUEE = "stream-with-marquee";


    // The input key is spelled "referenceID" with a capital ID, and this annotation maps it onto
    // referenceId. Only a getter exposes the field, so nothing in this class changes it after
    // deserialization.
    @JsonProperty("referenceID")
    private String referenceId;
    // This is the identity of the screen. The constructor always leaves it non-null, and equals,
    // hashCode and the addScreen call all key on it. If setId changes it after the object is in a
    // hash-based collection, the object stays filed under its old hash. Model also received only
    // the old value.
    private String id;

    // This is the base background. LimitedWebViewScreen, UpvotedPostsScreen, ChangePasswordScreen,
    // EditProfileScreen, PushNotificationScreen, ForumProfileScreen, VipPayGateScreen,
    // PublishScreen, CinemaScreen, ComposerScreen, ForumScreen, CreateSheetScreen and
    // AchievementScreen each declare a private field with the same name and override getBackground
    // to return their own. For those classes this field is not what getBackground reports.
    private Background background;

    // getTitle returns this field only in subclasses that do not override it.
    // VideoWorkspaceScreen, GifWorkspaceScreen, ImageWorkspaceScreen and ForumScreen return their
    // own title field instead.
    private String title;

    // ForumScreen overrides getTitleImage with a field of its own. For a ForumScreen, this base
    // value never reaches callers through the getter.
    private TemplateImage titleImage;

    // The list's element type is Screen, so each element is resolved through the name table. Each
    // element also runs the Screen constructor and registers itself under its own id. The field
    // has no initializer, so it stays null when the input lacks the key.
    private List<Screen> accessoryScreens;

    // getActionButtonItem exposes this value, but toString leaves it out, as it also leaves out
    // imageSet.
    private Menu.MenuItem actionButtonItem;

    private List<TemplateImage> imageSet;

    // Jackson calls this constructor with the input "id" as soon as that value is available. It
    // then sets the remaining properties on the same object, so construction, and therefore
    // registration, always comes first.
    @JsonCreator
    public Screen(@JsonProperty("id") String id) {
        // When Utils.isEmpty(id) is true, getId() runs while this.id is still null, so it
        // generates a random UUID string and stores it through setId. This assignment then writes
        // that same value back. For example, a missing id becomes a 36-character UUID text, while
        // "home" stays "home".
        this.id = (!Utils.isEmpty(id)) ? id : getId();
        // Subclass constructors only call super(id), so this call happens before Jackson or the
        // subclass has set any other field. Any code reached from addScreen at this moment sees
        // null or default values for background, title and every subclass property.
        Model.getInstance().addScreen(this.id, this);
    }

    // This getter never returns null. If setId(null) cleared the field, the next call generates
    // and stores a fresh UUID, and later calls return that same value until the id changes again.
    public String getId() {
        if (id == null) {
            setId(UUID.randomUUID().toString());
        }
        return id;
    }

    // The same "id" key is already consumed by the creator parameter. This setter does not call
    // addScreen again, so Model keeps the object under the id it was given at construction.
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public String getReferenceId() {
        return referenceId;
    }

    // This returns the base field only for classes that do not redeclare background. Callers
    // should always go through this method rather than assume which field answers.
    public Background getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }


    public TemplateImage getTitleImage() {
        return titleImage;
    }

    // This returns the stored list itself, or null when the input had no accessory screens. Adding
    // to or removing from the returned list changes this screen.
    public List<Screen> getAccessoryScreens() {
        return accessoryScreens;
    }

    public Menu.MenuItem getActionButtonItem() {
        return actionButtonItem;
    }

    /**
     * Compares Objects using id.
     *
     * @param other the Object to compare for equality
     * @return true if the objects are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Screen screen = (Screen) other;
        // This reads the field directly rather than through getId, so it relies on the constructor
        // having left id non-null. Only the id is compared. Two ForumScreen objects with id "x"
        // are equal even if every other property differs.
        return id.equals(screen.id);
    }

    @Override
    public int hashCode() {
        // Like equals, this uses only id, so equal objects always hash alike. Objects of different
        // classes that share an id also collide here, but equals still tells them apart.
        return id.hashCode();
    }

    // This returns true only for StreamDirectoryScreen, CollectionsDirectoryScreen and any
    // subclass of them. Other screens that carry a streamURL, such as ForumProfileScreen and
    // CinemaScreen, return false.
    public boolean doesScreenHaveStream() {
        return (this instanceof StreamDirectoryScreen || this instanceof CollectionsDirectoryScreen);
    }

    @Override
    public String toString() {
        // This string omits actionButtonItem and imageSet. Accessory screens are printed through
        // their own toString, so a deep tree produces a long string. Most subclasses override this
        // method without calling it. BasicMultiScreen, UserProfileScreen and the two directory
        // screens prepend it to their own output.
        return "Screen{" +
                "accessoryScreens=" + accessoryScreens +
                ", background=" + background +
                ", id='" + id + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", title='" + title + '\'' +
                ", titleImage=" + titleImage +
                '}';
    }

    // This class adds no fields. It is still a distinct class for "content.room.screen", so
    // callers can detect it with instanceof. equals also treats it as different from a plain
    // Screen with the same id.
    public static class ContentRoomViewScreen extends Screen {
        private static final long serialVersionUID = -9130028657020648989L;

        public ContentRoomViewScreen(@JsonProperty("id") String id) {
            super(id);
        }
    }

    public static class LimitedWebViewScreen extends Screen {
        private static final long serialVersionUID = 9086641236537623013L;

        /**
         * This field hides the base background. The getBackground override below returns it, so a
         * value the input supplies lands here rather than in the Screen field.
         */
        private Background background;

        private Image dismissIcon;

        private ErrorState errorState;

        private Color loadingColor;

        public LimitedWebViewScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public Background getBackground() {
            return background;
        }

        public Image getDismissIcon() {
            return dismissIcon;
        }

        public ErrorState getErrorState() {
            return errorState;
        }

        /**
         * This returns the Color wrapper rather than an int, unlike most color getters in this
         * file. A missing "loadingColor" therefore comes back as null instead of throwing here,
         * and the caller decides the fallback.
         */
        public Color getLoadingColor() {
            return loadingColor;
        }

        @Override
        public String toString() {
            return "LimitedWebViewScreen{" +
                    "background=" + background +
                    ", dismissIcon=" + dismissIcon +
                    ", errorState=" + errorState +
                    ", loadingColor=" + loadingColor +
                    '}';
        }
    }

    /**
     * Screen for displaying most liked posts.
     */
    @ComponentHandlerMapping(BumpedPostsActivity.class)
    public static class UpvotedPostsScreen extends Screen {
        /**
         * Built for the "upvoted.posts.screen" name. The nested "chat.feed" object is declared as
         * ChatFeedScreen, so it goes through the same constructor and is registered under its own
         * id alongside this screen.
         */
        private static final long serialVersionUID = 4665964287955037668L;

        @JsonProperty("chat.feed")
        private ChatFeedScreen chatFeedScreen;

        /**
         * The key "upvoted.posts.URL" mixes dots and an upper-case suffix. Jackson matches keys
         * exactly, so "upvoted.posts.url" would not fill this field.
         */
        @JsonProperty("upvoted.posts.URL")
        private String upvotedPostsUrl;

        @JsonProperty("navigation.bar.appearance")
        private Scaffold.NavigationBarAppearance navigationBarAppearance;

        private Background background;

        public UpvotedPostsScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public ChatFeedScreen getChatFeed() {
            return chatFeedScreen;
        }

        public String getUpvotedPostsUrl() {
            return upvotedPostsUrl;
        }

        public Scaffold.NavigationBarAppearance getNavigationBarAppearance() {
            return navigationBarAppearance;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "UpvotedPostsScreen{" +
                    "chatFeedScreen=" + chatFeedScreen +
                    ", upvotedPostsUrl='" + upvotedPostsUrl + '\'' +
                    ", navigationBarAppearance=" + navigationBarAppearance +
                    ", background=" + background +
                    '}';
        }
    }

    /**
     * Screen for displaying change password form.
     */
    @ComponentHandlerMapping(ChangePasswordActivity.class)
    public static class ChangePasswordScreen extends Screen {
        /**
         * Built for "change.password.screen". Its int getters dereference the Color fields, so the
         * theme must supply "color.text", "color.text.placeholder", "color.separator" and
         * "color.text.container" before the form reads them.
         */
        private static final long serialVersionUID = 4885043390509838853L;

        private String name;

        @JsonProperty("color.text")
        private Color textFieldColor;

        @JsonProperty("font.text")
        private Font textFieldFont;

        /**
         * These three placeholder strings are read from separate keys and may each be null
         * independently. The form can show one hint without the others.
         */
        @JsonProperty("text.placeholder.current")
        private String currentHintText;

        @JsonProperty("text.placeholder.new")
        private String newHintText;

        @JsonProperty("text.placeholder.confirm")
        private String confirmHintText;

        @JsonProperty("font.text.placeholder")
        private Font textFieldHintFont;

        @JsonProperty("color.text.placeholder")
        private Color textFieldHintColor;

        @JsonProperty("save.button")
        private ButtonColor saveButtonColor;

        @JsonProperty("color.separator")
        private Color textFieldSeparator;

        @JsonProperty("color.text.container")
        private Color textFieldContainer;

        private Background background;

        public ChangePasswordScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getName() {
            return name;
        }

        /**
         * This unwraps the Color into an int. If "color.text" was absent, textFieldColor is null
         * and this call throws NullPointerException instead of returning a default.
         */
        public int getTextFieldColor() {
            return textFieldColor.getColor();
        }

        public Font getTextFieldFont() {
            return textFieldFont;
        }

        public String getCurrentHintText() {
            return currentHintText;
        }

        public String getNewHintText() {
            return newHintText;
        }

        public String getConfirmHintText() {
            return confirmHintText;
        }

        public Font getTextFieldHintFont() {
            return textFieldHintFont;
        }

        public int getTextFieldHintColor() {
            return textFieldHintColor.getColor();
        }

        /**
         * The ButtonColor object is returned whole, so a missing "save.button" key yields null
         * rather than an exception.
         */
        public ButtonColor getSaveButtonColor() {
            return saveButtonColor;
        }

        public int getTextFieldSeparator() {
            return textFieldSeparator.getColor();
        }

        public int getTextFieldContainer() {
            return textFieldContainer.getColor();
        }

        @Override
        public Background getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "ChangePasswordScreen{" +
                    "name='" + name + '\'' +
                    ", textFieldColor=" + textFieldColor +
                    ", textFieldFont=" + textFieldFont +
                    ", currentHintText='" + currentHintText + '\'' +
                    ", newHintText='" + newHintText + '\'' +
                    ", confirmHintText='" + confirmHintText + '\'' +
                    ", textFieldHintFont=" + textFieldHintFont +
                    ", textFieldHintColor=" + textFieldHintColor +
                    ", saveButtonColor=" + saveButtonColor +
                    ", textFieldSeparator=" + textFieldSeparator +
                    ", textFieldContainer=" + textFieldContainer +
                    ", background=" + background +
                    '}';
        }
    }

    /**
     * Screen for editing the user's profile.
     */
    @ComponentHandlerMapping(EditProfileActivity.class)
    public static class EditProfileScreen extends Screen {
        /**
         * Built for "editProfile.screen". The keys reuse generic theme names for specific roles.
         * For example, "color.accent" fills the field background and "color.link" the add-image
         * stroke, so renaming a key here changes which theme slot feeds which control.
         */
        private static final long serialVersionUID = -6967632909052317447L;

        @JsonProperty("color.link.secondary")
        private Color addImageBackgroundColor;

        @JsonProperty("color.overlay")
        private Color addImageOverlayColor;

        @JsonProperty("color.link")
        private Color addImageStrokeColor;

        private Background background;

        @JsonProperty("color.camera.icon.selected")
        private Color cameraIconSelectedColor;

        @JsonProperty("color.camera.icon.unselected")
        private Color cameraIconUnselectedColor;

        @JsonProperty("color.accent")
        private Color fieldBackgroundColor;

        @JsonProperty("color.text")
        private Color fieldEnteredTextColor;

        /**
         * This field is declared as plain Screen, so the nested object's own "name" picks its
         * class. "image.creationFlow" gives an ImageCreateFlowScreen, but any listed name, or an
         * unknown one yielding a plain Screen, is accepted without error.
         */
        private Screen imageCreateFlow;

        @JsonProperty("color.save.background.enabled")
        private Color saveButtonEnabledBackgroundColor;

        @JsonProperty("color.save.text.enabled")
        private Color saveButtonEnabledTextColor;

        @JsonProperty("font.label4")
        private Font saveButtonFont;

        @JsonProperty("text.save")
        private String saveButtonText;

        @JsonProperty("color.save.background.disabled")
        private Color saveDisabledButtonColor;

        @JsonProperty("color.save.text.disabled")
        private Color saveDisabledTextColor;

        @JsonProperty("font.paragraph")
        private Font textFont;

        @JsonProperty("color.text.placeholder")
        private Color textPlaceholderColor;

        public EditProfileScreen(@JsonProperty("id") String id) {
            super(id);
        }

        /**
         * Every int color getter in this class follows the same pattern. It reads the Color and
         * returns getColor(), so a theme missing that key throws NullPointerException the first
         * time the view asks for the color.
         */
        public int getAddImageBackgroundColor() {
            return addImageBackgroundColor.getColor();
        }

        public int getAddImageOverlayColor() {
            return addImageOverlayColor.getColor();
        }

        public int getAddImageStrokeColor() {
            return addImageStrokeColor.getColor();
        }

        @Override
        public Background getBackground() {
            return background;
        }

        public int getCameraIconSelectedColor() {
            return cameraIconSelectedColor.getColor();
        }

        public int getCameraIconUnselectedColor() {
            return cameraIconUnselectedColor.getColor();
        }

        public int getFieldBackgroundColor() {
            return fieldBackgroundColor.getColor();
        }

        public int getFieldEnteredTextColor() {
            return fieldEnteredTextColor.getColor();
        }

        public Screen getImageCreateFlow() {
            return imageCreateFlow;
        }

        public int getSaveButtonEnabledBackgroundColor() {
            return saveButtonEnabledBackgroundColor.getColor();
        }

        public int getSaveButtonEnabledTextColor() {
            return saveButtonEnabledTextColor.getColor();
        }

        public Font getSaveButtonFont() {
            return saveButtonFont;
        }

        public String getSaveButtonText() {
            return saveButtonText;
        }

        /**
         * The enabled and disabled save states come from four independent keys. The button needs
         * both background and text colors for both states, or these getters throw when the state
         * they serve is rendered.
         */
        public int getSaveDisabledButtonColor() {
            return saveDisabledButtonColor.getColor();
        }

        public int getSaveDisabledTextColor() {
            return saveDisabledTextColor.getColor();
        }

        public Font getTextFont() {
            return textFont;
        }

        public int getTextPlaceholderColor() {
            return textPlaceholderColor.getColor();
        }

        @Override
        public String toString() {
            return "EditProfileScreen{" +
                    "addImageBackgroundColor=" + addImageBackgroundColor +
                    ", addImageOverlayColor=" + addImageOverlayColor +
                    ", addImageStrokeColor=" + addImageStrokeColor +
                    ", background=" + background +
                    ", cameraIconSelectedColor=" + cameraIconSelectedColor +
                    ", cameraIconUnselectedColor=" + cameraIconUnselectedColor +
                    ", fieldBackgroundColor=" + fieldBackgroundColor +
                    ", fieldEnteredTextColor=" + fieldEnteredTextColor +
                    ", imageCreateFlow=" + imageCreateFlow +
                    ", saveButtonEnabledBackgroundColor=" + saveButtonEnabledBackgroundColor +
                    ", saveButtonEnabledTextColor=" + saveButtonEnabledTextColor +
                    ", saveButtonFont=" + saveButtonFont +
                    ", saveButtonText='" + saveButtonText + '\'' +
                    ", saveDisabledButtonColor=" + saveDisabledButtonColor +
                    ", saveDisabledTextColor=" + saveDisabledTextColor +
                    ", textFont=" + textFont +
                    ", textPlaceholderColor=" + textPlaceholderColor +
                    '}';
        }
    }

    /**
     * defines the look of the push notifications settings and its sections
     */
    @ComponentHandlerMapping(PushNotificationActivity.class)
    public static class PushNotificationScreen extends Screen {
        /**
         * Built for "push.notifications.screen". Unlike most screens here, its color getters
         * return Color objects, so an absent color arrives as null and the caller must handle it.
         */
        private static final long serialVersionUID = -3810406885713413143L;
        /**
         * With visible type ids, this can receive the "name" value that selected the class. It is
         * otherwise just a string read back by getName.
         */
        private String name;

        @JsonProperty("color.text.section.title")
        private Color titleTextColor;

        @JsonProperty("font.text.section.title")
        private Font titleTextFont;

        @JsonProperty("color.text.navigation.items")
        private Color navItemsTextColor;

        @JsonProperty("font.text.navigation.items")
        private Font navItemsTextFont;

        @JsonProperty("color.background.navigation.items")
        private Color navItemsBgColor;

        @JsonProperty("color.separator.navigation.items")
        private Color navItemsSeparatorColor;

        private Background background;

        /**
         * The JSON key is "items", but the value is a list of PushNotificationSection. It stays
         * null when the key is absent, so callers iterating sections must check first.
         */
        @JsonProperty("items")
        private List<PushNotificationSection> sections;

        /**
         * The key is "error.state". The getter returns the object as given and null when absent.
         */
        @JsonProperty("error.state")
        private PushNotificationError error;

        public PushNotificationScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getName() {
            return name;
        }

        /**
         * This returns the wrapper, unlike the int getters of other screens. Callers that need an
         * int must call getColor themselves and guard against null.
         */
        public Color getTitleTextColor() {
            return titleTextColor;
        }

        public Font getTitleTextFont() {
            return titleTextFont;
        }

        public Color getNavItemsTextColor() {
            return navItemsTextColor;
        }

        public Font getNavItemsTextFont() {
            return navItemsTextFont;
        }

        public Color getNavItemsBgColor() {
            return navItemsBgColor;
        }

        public Color getNavItemsSeparatorColor() {
            return navItemsSeparatorColor;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        public List<PushNotificationSection> getSections() {
            return sections;
        }

        public PushNotificationError getError() {
            return error;
        }

        @Override
        public String toString() {
            return "PushNotificationScreen{" +
                    "name='" + name + '\'' +
                    ", titleTextColor=" + titleTextColor +
                    ", titleTextFont=" + titleTextFont +
                    ", navItemsTextColor=" + navItemsTextColor +
                    ", navItemsTextFont=" + navItemsTextFont +
                    ", navItemsBgColor=" + navItemsBgColor +
                    ", navItemsSeparatorColor=" + navItemsSeparatorColor +
                    ", background=" + background +
                    ", sections=" + sections +
                    ", error=" + error +
                    '}';
        }
    }

    // Built for "forumProfile.screen". It carries its own stream URL and related-content context,
    // but doesResScreenHaveStream still returns false for it because only the two directory
    // classes count there.
    public static class ForumProfileScreen extends Screen {
        private static final long serialVersionUID = 1458605503335338171L;

        private Background background;

        @JsonProperty("related.content.context")
        private String relatedContentContext;

        @JsonProperty("streamURL")
        private String streamUrl;

        /**
         * The ComponentHandlerMapping annotation sits on the field here rather than on a class,
         * naming BumpsView for the user appearance. TaglineView is named the same way for the
         * creator appearance below.
         */
        @ComponentHandlerMapping(BumpsView.class)
        private UserAppearance userAppearance;

        @ComponentHandlerMapping(TaglineView.class)
        private CreatorAppearance creatorAppearance;

        /**
         * This is one of three separate menu lists read from distinct "accessories.*" keys. Each
         * stays null when its key is absent, so callers must pick the right list and null-check it
         * before iterating.
         */
        @JsonProperty("accessories.user.own")
        private List<Menu.MenuItem> accessoriesUserOwn;

        @JsonProperty("accessories.creator.own")
        private List<Menu.MenuItem> accessoriesCreatorOwn;

        @JsonProperty("accessories.user.creator")
        private List<Menu.MenuItem> accessoriesUserCreator;

        @JsonProperty("upvoted.text")
        private String upvotedText;

        @JsonProperty("upvotes.text")
        private String upvotesText;

        /**
         * The underscore keys "upvote_icon_unselected" and "upvote_icon_selected" differ in style
         * from the dotted keys around them. The unselected icon goes to unUpvoteIcon and the
         * selected one to upvoteIcon.
         */
        @JsonProperty("upvote_icon_unselected")
        private TemplateImage unUpvoteIcon;

        @JsonProperty("upvote_icon_selected")
        private TemplateImage upvoteIcon;

        @JsonProperty("status.text")
        private String statusText;

        private Tracking tracking;

        public ForumProfileScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public Background getBackground() {
            return background;
        }

        public String getRelatedContentContext() {
            return relatedContentContext;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public UserAppearance getUserAppearance() {
            return userAppearance;
        }

        public CreatorAppearance getCreatorAppearance() {
            return creatorAppearance;
        }

        public List<Menu.MenuItem> getAccessoriesUserOwn() {
            return accessoriesUserOwn;
        }

        public List<Menu.MenuItem> getAccessoriesCreatorOwn() {
            return accessoriesCreatorOwn;
        }

        public List<Menu.MenuItem> getAccessoriesUserCreator() {
            return accessoriesUserCreator;
        }

        public String getUpvotedText() {
            return upvotedText;
        }

        public String getUpvotesText() {
            return upvotesText;
        }

        public TemplateImage getUnUpvoteIcon() {
            return unUpvoteIcon;
        }

        public TemplateImage getUpvoteIcon() {
            return upvoteIcon;
        }

        public String getStatusText() {
            return statusText;
        }

        public Tracking getTracking() {
            return tracking;
        }

        @Override
        public String toString() {
            return "ForumProfileScreen{" +
                    "background=" + background +
                    ", relatedContentContext='" + relatedContentContext + '\'' +
                    ", streamUrl='" + streamUrl + '\'' +
                    ", userAppearance=" + userAppearance +
                    ", creatorAppearance=" + creatorAppearance +
                    ", accessoriesUserOwn=" + accessoriesUserOwn +
                    ", accessoriesCreatorOwn=" + accessoriesCreatorOwn +
                    ", accessoriesUserCreator=" + accessoriesUserCreator +
                    ", upvotedText='" + upvotedText + '\'' +
                    ", upvotesText='" + upvotesText + '\'' +
                    ", unUpvoteIcon=" + unUpvoteIcon +
                    ", upvoteIcon=" + upvoteIcon +
                    ", statusText='" + statusText + '\'' +
                    ", tracking=" + tracking +
                    '}';
        }

        /**
         * This type extends Component rather than Screen. Building it does not call addScreen, and
         * Screen's name table plays no part in choosing it.
         */
        public static class CreatorAppearance extends Component {
            private static final long serialVersionUID = 3054058715557733379L;

            @JsonProperty("color.text.header")
            private Color textHeader;

            @JsonProperty("color.text.heading1")
            private Color textHeading1;

            @JsonProperty("color.text.paragraph")
            private Color textParagraph;

            @JsonProperty("font.header")
            private Font header;

            @JsonProperty("font.heading1")
            private Font heading1;

            @JsonProperty("font.paragraph")
            private Font paragraphFont;

            /**
             * This dereferences textHeader, so a missing "color.text.header" throws
             * NullPointerException here. The font getters beside it return null instead.
             */
            public int getTextHeader() {
                return textHeader.getColor();
            }

            public int getTextHeading1() {
                return textHeading1.getColor();
            }

            public int getTextParagraph() {
                return textParagraph.getColor();
            }

            public Font getHeader() {
                return header;
            }

            public Font getHeading1() {
                return heading1;
            }

            public Font getParagraphFont() {
                return paragraphFont;
            }

            @Override
            public String toString() {
                return "CreatorAppearance{" +
                        "textHeader=" + textHeader +
                        ", textHeading1=" + textHeading1 +
                        ", textParagraph=" + textParagraph +
                        ", header=" + header +
                        ", heading1=" + heading1 +
                        ", paragraph=" + paragraphFont +
                        '}';
            }
        }

        /**
         * This holds the same kind of styling as CreatorAppearance but with a different key set:
         * content and secondary text colors and heading2 and label2 fonts, with no heading1.
         * Neither class can stand in for the other.
         */
        public static class UserAppearance extends Component {
            private static final long serialVersionUID = 5104062949786730428L;
            @JsonProperty("color.text.header")
            private Color textHeader;

            @JsonProperty("color.text.content")
            private Color textContent;

            @JsonProperty("color.text.secondary")
            private Color textSecondary;

            @JsonProperty("color.text.paragraph")
            private Color textParagraph;

            @JsonProperty("font.header")
            private Font header;

            @JsonProperty("font.heading2")
            private Font heading2;

            @JsonProperty("font.label2")
            private Font label2;

            @JsonProperty("font.paragraph")
            private Font paragraph;

            /**
             * Like every int color getter here, this fails with NullPointerException when its key
             * was not supplied.
             */
            public int getTextHeader() {
                return textHeader.getColor();
            }

            public int getTextContent() {
                return textContent.getColor();
            }

            public int getTextSecondary() {
                return textSecondary.getColor();
            }

            public int getTextParagraph() {
                return textParagraph.getColor();
            }

            public Font getHeader() {
                return header;
            }

            public Font getHeading2() {
                return heading2;
            }

            public Font getLabel2() {
                return label2;
            }

            public Font getParagraph() {
                return paragraph;
            }

            @Override
            public String toString() {
                return "UserAppearance{" +
                        "textHeader=" + textHeader +
                        ", textContent=" + textContent +
                        ", textSecondary=" + textSecondary +
                        ", textParagraph=" + textParagraph +
                        ", header=" + header +
                        ", heading2=" + heading2 +
                        ", label2=" + label2 +
                        ", paragraph=" + paragraph +
                        '}';
            }
        }
    }

    // Built for "vipPaygate.screen". It groups header, description, terms-of-service and privacy
    // text, each with its own color and font key, so a missing color in any group makes that
    // group's int getter throw.
    public static class VipPayGateScreen extends Screen {
        private static final long serialVersionUID = 6046613172216297753L;

        /**
         * This field is public and also returned by getTracking, so callers can replace it
         * directly, bypassing any logic a getter might later add.
         */
        public Tracking tracking;

        private String name;

        /**
         * This is read from "multiple.sku.dialog" and returned as is, or as null when absent.
         */
        @JsonProperty("multiple.sku.dialog")
        private MultipleSkuDialog multipleSkuDialog;

        private Background background;

        // header
        @JsonProperty("color.header")
        private Color colorHeader;

        @JsonProperty("text.header")
        private String textHeader;

        @JsonProperty("font.header")
        private Font fontHeader;

        // description
        @JsonProperty("color.description")
        private Color colorDescription;

        @JsonProperty("text.description")
        private String textDescription;

        @JsonProperty("font.description")
        private Font fontDescription;

        // terms of service
        @JsonProperty("color.tos")
        private Color colorTermsOfService;

        @JsonProperty("text.tos")
        private String textTermsOfService;

        @JsonProperty("font.tos")
        private Font fontTermsOfService;

        // privacy
        @JsonProperty("color.privacy")
        private Color colorPrivacy;

        @JsonProperty("text.privacy")
        private String textPrivacy;

        @JsonProperty("font.privacy")
        private Font fontPrivacy;

        @JsonProperty("navigation.bar.appearance")
        private Scaffold.NavigationBarAppearance navigationBarAppearance;

        // buttons
        @JsonProperty("button.explore.first")
        private Button buttonExploreFirst;

        @JsonProperty("button.product")
        private Button buttonsProduct;

        @JsonProperty("button.product.plain")
        private Button buttonsProductBasic;

        @JsonProperty("button.take.tour.again")
        private Button buttonTakeTourAgain;

        // misc
        @JsonProperty("subscribe.success.icon")
        private TemplateImage subscribeSuccessIcon;

        @JsonProperty("close.button")
        private ImageOnImageButton closeButton;

        /**
         * This is read from "native.store.dialog" as an IdTrackingPair and returned unchanged.
         */
        @JsonProperty("native.store.dialog")
        private IdTrackingPair nativeStoreDialog;

        public VipPayGateScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Tracking getTracking() {
            return tracking;
        }

        public String getName() {
            return name;
        }

        public MultipleSkuDialog getMultipleSkuDialog() {
            return multipleSkuDialog;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        /**
         * This unwraps "color.header". The header text and font getters return null when absent,
         * but this one throws.
         */
        public int getColorHeader() {
            return colorHeader.getColor();
        }

        public String getTextHeader() {
            return textHeader;
        }

        public Font getFontHeader() {
            return fontHeader;
        }

        public int getColorDescription() {
            return colorDescription.getColor();
        }

        public String getTextDescription() {
            return textDescription;
        }

        public Font getFontDescription() {
            return fontDescription;
        }

        public int getColorTermsOfService() {
            return colorTermsOfService.getColor();
        }

        public String getTextTermsOfService() {
            return textTermsOfService;
        }

        public Font getFontTermsOfService() {
            return fontTermsOfService;
        }

        public int getColorPrivacy() {
            return colorPrivacy.getColor();
        }

        public String getTextPrivacy() {
            return textPrivacy;
        }

        public Font getFontPrivacy() {
            return fontPrivacy;
        }

        public Scaffold.NavigationBarAppearance getNavigationBarAppearance() {
            return navigationBarAppearance;
        }

        public Button getButtonExploreFirst() {
            return buttonExploreFirst;
        }

        /**
         * Two product button variants come from "button.product" and "button.product.plain". They
         * are independent, so either may be null.
         */
        public Button getButtonsProduct() {
            return buttonsProduct;
        }

        public Button getButtonsProductBasic() {
            return buttonsProductBasic;
        }

        public Button getButtonTakeTourAgain() {
            return buttonTakeTourAgain;
        }

        public TemplateImage getSubscribeSuccessIcon() {
            return subscribeSuccessIcon;
        }

        public ImageOnImageButton getCloseButton() {
            return closeButton;
        }

        public IdTrackingPair getNativeStoreDialog() {
            return nativeStoreDialog;
        }

        @Override
        public String toString() {
            return "VipPayGateScreen{" +
                    "tracking=" + tracking +
                    ", name='" + name + '\'' +
                    ", multipleSkuDialog=" + multipleSkuDialog +
                    ", background=" + background +
                    ", colorHeader=" + colorHeader +
                    ", textHeader='" + textHeader + '\'' +
                    ", fontHeader=" + fontHeader +
                    ", colorDescription=" + colorDescription +
                    ", textDescription='" + textDescription + '\'' +
                    ", fontDescription=" + fontDescription +
                    ", colorTermsOfService=" + colorTermsOfService +
                    ", textTermsOfService='" + textTermsOfService + '\'' +
                    ", fontTermsOfService=" + fontTermsOfService +
                    ", colorPrivacy=" + colorPrivacy +
                    ", textPrivacy='" + textPrivacy + '\'' +
                    ", fontPrivacy=" + fontPrivacy +
                    ", navigationBarAppearance=" + navigationBarAppearance +
                    ", buttonExploreFirst=" + buttonExploreFirst +
                    ", buttonsProduct=" + buttonsProduct +
                    ", buttonsProductBasic=" + buttonsProductBasic +
                    ", buttonTakeTourAgain=" + buttonTakeTourAgain +
                    ", subscribeSuccessIcon=" + subscribeSuccessIcon +
                    ", closeButton=" + closeButton +
                    ", nativeStoreDialog=" + nativeStoreDialog +
                    '}';
        }
    }

    // Built for "publish.screen". Only getBackground and toString read its fields in this class.
    public static class PublishScreen extends Screen {
        private static final long serialVersionUID = -1982394231552290578L;

        private String name;

        /**
         * This is a boxed Boolean, so a missing key stays null and remains distinguishable from an
         * explicit false. The same holds for autoEnableMediaSave.
         */
        private Boolean showUserTagging;

        /**
         * This starts as an empty ArrayList, so it reads as empty rather than null unless the
         * input replaces it.
         */
        private List<ShareMenuItem> shareMenuItems = new ArrayList<>();

        private Boolean autoEnableMediaSave;

        private String keyboardStyle;

        private String shareText;

        private String saveText;

        private String placeholderText;

        private String backButtonText;

        // background
        private Background background;

        // colors
        @JsonProperty("color.accent")
        private Color colorAccent;

        @JsonProperty("color.accent.secondary")
        private Color colorAccentSecondary;

        @JsonProperty("color.captionContainer")
        private Color colorCaptionContainer;

        @JsonProperty("color.link")
        private Color colorLink;

        @JsonProperty("color.link.secondary")
        private Color colorLinkSecondary;

        @JsonProperty("color.optionsContainer")
        private Color colorOptionsContainer;

        @JsonProperty("color.shareContainer")
        private Color colorShareContainer;

        @JsonProperty("color.text.content")
        private Color colorTextContent;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.text.placeholder")
        private Color colorTextPlaceholder;

        @JsonProperty("color.text.secondary")
        private Color colorTextSecondary;


        //fonts
        @JsonProperty("font.button1")
        private Font fontButton1;

        @JsonProperty("font.button2")
        private Font fontButton2;

        @JsonProperty("font.label1")
        private Font fontLabel1;

        @JsonProperty("font.heading1")
        private Font fontHeading1;

        @JsonProperty("font.heading2")
        private Font fontHeading2;

        @JsonProperty("font.paragraph")
        private Font fontParagraph;

        public PublishScreen(@JsonProperty("id") String id) {
            super(id);
        }

        /**
         * This returns the PublishScreen field that hides Screen's background.
         */
        @Override
        public Background getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "PublishScreen{" +
                    "name='" + name + '\'' +
                    ", showUserTagging=" + showUserTagging +
                    ", shareMenuItems=" + shareMenuItems +
                    ", autoEnableMediaSave=" + autoEnableMediaSave +
                    ", keyboardStyle='" + keyboardStyle + '\'' +
                    ", shareText='" + shareText + '\'' +
                    ", saveText='" + saveText + '\'' +
                    ", placeholderText='" + placeholderText + '\'' +
                    ", backButtonText='" + backButtonText + '\'' +
                    ", background=" + background +
                    ", colorAccent=" + colorAccent +
                    ", colorAccentSecondary=" + colorAccentSecondary +
                    ", colorCaptionContainer=" + colorCaptionContainer +
                    ", colorLink=" + colorLink +
                    ", colorLinkSecondary=" + colorLinkSecondary +
                    ", colorOptionsContainer=" + colorOptionsContainer +
                    ", colorShareContainer=" + colorShareContainer +
                    ", colorTextContent=" + colorTextContent +
                    ", colorText=" + colorText +
                    ", colorTextPlaceholder=" + colorTextPlaceholder +
                    ", colorTextSecondary=" + colorTextSecondary +
                    ", fontButton1=" + fontButton1 +
                    ", fontButton2=" + fontButton2 +
                    ", fontLabel1=" + fontLabel1 +
                    ", fontHeading1=" + fontHeading1 +
                    ", fontHeading2=" + fontHeading2 +
                    ", fontParagraph=" + fontParagraph +
                    '}';
        }
    }

    // This class has no entry in the name table, so a "name" value cannot select it. Its getTitle
    // override returns the title field declared here rather than Screen's.
    public static class VideoWorkspaceScreen extends Screen {
        private static final long serialVersionUID = -8521881067090859816L;

        private String name;

        /**
         * This starts as an empty list, so toString prints [] when no tools were supplied.
         */
        private List<VideoTool> tools = new ArrayList<>();

        private String title;

        public VideoWorkspaceScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "VideoWorkspaceScreen{" +
                    "name='" + name + '\'' +
                    ", tools=" + tools +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    // Built for "video.creationFlow". Its nested screens are declared as plain Screen, so each
    // one's class comes from its own "name", and each registers itself through the Screen
    // constructor.
    public static class VideoCreateFlowScreen extends Screen {
        private static final long serialVersionUID = 7575740512300773921L;

        //colors
        private Color barTintColor;

        private Screen imageVideoLibrary;

        private String name;

        private Color navBarBackground;

        private Screen videoWorkspace;

        private Screen publishScreen;

        private Screen videoCameraScreen;

        public VideoCreateFlowScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "VideoCreateFlowScreen{" +
                    "barTintColor=" + barTintColor +
                    ", imageVideoLibrary=" + imageVideoLibrary +
                    ", name='" + name + '\'' +
                    ", navBarBackground=" + navBarBackground +
                    ", videoWorkspace=" + videoWorkspace +
                    ", publishScreen=" + publishScreen +
                    ", videoCameraScreen=" + videoCameraScreen +
                    '}';
        }
    }

    // Built for "videoCamera.screen". It holds icons and the "next" label, and exposes them only
    // through toString.
    public static class VideoCameraScreen extends Screen {
        private static final long serialVersionUID = 4172551918063836484L;

        private String name;

        private Icon reverseCameraIcon;

        private String nextText;

        private Icon closeIcon;

        public VideoCameraScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "VideoCameraScreen{" +
                    "name='" + name + '\'' +
                    ", reverseCameraIcon=" + reverseCameraIcon +
                    ", nextText='" + nextText + '\'' +
                    ", closeIcon=" + closeIcon +
                    '}';
        }
    }

    // Built for "gif.creationFlow". gifWorkspace is declared as GifWorkspaceScreen, a class with
    // no name entry, while the library and camera fields accept any Screen. getTracking is its
    // only accessor.
    public static class GifCreateFlowScreen extends Screen {
        private static final long serialVersionUID = -5744386209063124976L;

        private Color navBarBackground;

        private GifWorkspaceScreen gifWorkspace;

        private String name;

        private Color barTintColor;

        private Screen imageVideoLibrary;

        private Screen videoCameraScreen;

        private Tracking tracking;

        public GifCreateFlowScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Tracking getTracking() {
            return tracking;
        }

        @Override
        public String toString() {
            return "GifCreateFlowScreen{" +
                    "navBarBackground=" + navBarBackground +
                    ", gifWorkspace=" + gifWorkspace +
                    ", name='" + name + '\'' +
                    ", barTintColor=" + barTintColor +
                    ", imageVideoLibrary=" + imageVideoLibrary +
                    ", videoCameraScreen=" + videoCameraScreen +
                    ", tracking=" + tracking +
                    '}';
        }
    }

    // This has no entry in the name table. Like VideoWorkspaceScreen, it keeps its own tools list
    // and a title that its getTitle override returns.
    public static class GifWorkspaceScreen extends Screen {
        private static final long serialVersionUID = 6712267442311857086L;

        private String name;

        private List<VideoTool> tools = new ArrayList<>();

        private String title;

        public GifWorkspaceScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "GifWorkspaceScreen{" +
                    "tools=" + tools +
                    ", title='" + title + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    // Built for "nativeCamera.creationFlow". It adds only a Tracking value, so its distinct class
    // mostly serves instanceof checks and the class-sensitive equals.
    public static class NativeCameraCreateFlowScreen extends Screen {
        private static final long serialVersionUID = -2817436698882715168L;

        private Tracking tracking;

        public NativeCameraCreateFlowScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Tracking getTracking() {
            return tracking;
        }

        @Override
        public String toString() {
            return "NativeCameraCreateFlowScreen{" +
                    "tracking=" + tracking +
                    '}';
        }
    }

    // Built for "library.creationFlow". It has the same shape as NativeCameraCreateFlowScreen, yet
    // the two classes never compare equal, even with the same id.
    public static class LibraryCreateFlow extends Screen {
        private static final long serialVersionUID = -8001142534285304710L;

        private Tracking tracking;

        public LibraryCreateFlow(@JsonProperty("id") String id) {
            super(id);
        }

        public Tracking getTracking() {
            return tracking;
        }

        @Override
        public String toString() {
            return "LibraryCreateFlow{" +
                    "tracking=" + tracking +
                    '}';
        }
    }

    // Built for "imageVideoGallery.screen". It holds prompts and styling for library access
    // states, and toString is the only reader of these fields in this class.
    public static class ImageVideoLibraryScreen extends Screen {
        private static final long serialVersionUID = 6988881126737710214L;

        private String name;
        private String accessDeniedPrompt;
        private Color notAuthorizedTextColor;
        private String accessUndeterminedCallToAction;
        private String accessUndeterminedPrompt;
        private Font notAuthorizedCallToActionFont;
        private Font notAuthorizedPromptFont;
        private String imageTitle;
        private String videoTitle;

        public ImageVideoLibraryScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "ImageVideoLibraryScreen{" +
                    "accessDeniedPrompt='" + accessDeniedPrompt + '\'' +
                    ", imageTitle='" + imageTitle + '\'' +
                    ", videoTitle='" + videoTitle + '\'' +
                    ", notAuthorizedCallToActionFont=" + notAuthorizedCallToActionFont +
                    ", accessUndeterminedCallToAction='" + accessUndeterminedCallToAction + '\'' +
                    ", notAuthorizedTextColor=" + notAuthorizedTextColor +
                    ", notAuthorizedPromptFont=" + notAuthorizedPromptFont +
                    ", name='" + name + '\'' +
                    ", accessUndeterminedPrompt='" + accessUndeterminedPrompt + '\'' +
                    '}';
        }
    }

    // This has no name entry. The JSON key "tools" fills imageTools, which starts as an empty
    // list.
    public static class ImageWorkspaceScreen extends Screen {
        private static final long serialVersionUID = 6952080194668788583L;

        private String name;

        @JsonProperty("tools")
        private List<ImageTool> imageTools = new ArrayList<>();

        private String title;

        public ImageWorkspaceScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "ImageWorkspaceScreen{" +
                    "name='" + name + '\'' +
                    ", imageTools=" + imageTools +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    // Built for "image.creationFlow". Its camera, workspace, publish and library fields are plain
    // Screen references whose concrete classes come from the nested names.
    public static class ImageCreateFlowScreen extends Screen {
        private static final long serialVersionUID = 6596258707099041713L;

        private String name;

        private Screen imageCameraScreen;

        private Screen imageWorkspace;

        private Screen publishScreen;

        //colors
        private Color barTintColor;

        private Color navBarBackground;

        private Screen imageVideoLibrary;

        public ImageCreateFlowScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "ImageCreateFlowScreen{" +
                    "name='" + name + '\'' +
                    ", imageCameraScreen=" + imageCameraScreen +
                    ", imageWorkspace=" + imageWorkspace +
                    ", publishScreen=" + publishScreen +
                    ", barTintColor=" + barTintColor +
                    ", navBarBackground=" + navBarBackground +
                    ", imageVideoLibrary=" + imageVideoLibrary +
                    '}';
        }
    }

    // Built for "imageCamera.screen". Unlike VideoCameraScreen, it adds flash and disable-flash
    // icons but has no close icon.
    public static class ImageCameraScreen extends Screen {
        private static final long serialVersionUID = 2305368825584030347L;

        private String name;

        private Icon reverseCameraIcon;

        private String nextText;

        private Icon flashIcon;

        private Icon disableFlashIcon;

        public ImageCameraScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "ImageCameraScreen{" +
                    ", nextText='" + nextText + '\'' +
                    ", flashIcon=" + flashIcon +
                    ", reverseCameraIcon=" + reverseCameraIcon +
                    ", disableFlashIcon=" + disableFlashIcon +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    // Built for "stage.subscreen". Each part is typed to a specific class, so the nested input
    // must produce an instance assignable to that type. The cinema part is a CinemaScreen and
    // registers under its own id.
    public static class StageScreen extends Screen {
        private static final long serialVersionUID = -8323381486095043695L;

        private String name;

        private TextPostScreen textPost;

        private AttributionBarScreen attributionBar;

        private CaptionBarScreen captionBar;

        /**
         * The key is "stay.tuned.image". The other parts are not annotated, so they carry no
         * explicit key here.
         */
        @JsonProperty("stay.tuned.image")
        private StayTunedImageScreen stayTunedImage;

        private CinemaScreen cinema;

        public StageScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getName() {
            return name;
        }

        public TextPostScreen getTextPost() {
            return textPost;
        }

        public AttributionBarScreen getAttributionBar() {
            return attributionBar;
        }

        public CaptionBarScreen getCaptionBar() {
            return captionBar;
        }

        public StayTunedImageScreen getStayTunedImage() {
            return stayTunedImage;
        }

        public CinemaScreen getCinema() {
            return cinema;
        }

        @Override
        public String toString() {
            return "StageScreen{" +
                    "attributionBar=" + attributionBar +
                    ", captionBar=" + captionBar +
                    ", name='" + name + '\'' +
                    ", stayTunedImage=" + stayTunedImage +
                    ", textPost=" + textPost +
                    ", cinema=" + cinema +
                    '}';
        }
    }

    // Built for "cinema.screen" and annotated with CinemaActivity. Its int getters for username,
    // caption, link and upvote-count colors throw when those keys are missing, while backgrounds,
    // images, buttons and actions come back as null.
    @ComponentHandlerMapping(CinemaActivity.class)
    public static class CinemaScreen extends Screen {

        private static final long serialVersionUID = 8645634954121528972L;

        //chat stream url
        @JsonProperty("streamURL")
        private String streamUrl;

        //background
        private Background background;

        /**
         * Two extra backgrounds, "background.unfocused.content" and "background.caption", sit
         * beside the redeclared background that getBackground returns.
         */
        @JsonProperty("background.unfocused.content")
        private Background unfocusedContentBackground;

        @JsonProperty("background.caption")
        private Background captionBackground;

        //close button
        @JsonProperty("button.close")
        private ImageOnImageButton close;
        //username color and font
        @JsonProperty("color.username.text")
        private Color colorUsernameText;
        @JsonProperty("font.username.text")
        private Font fontUsernameText;
        //caption text & link colors, and font
        @JsonProperty("color.caption.text")
        private Color colorCaptionText;
        @JsonProperty("color.caption.link")
        private Color colorCaptionLink;
        @JsonProperty("font.caption")
        private Font fontCaption;
        //upvote images and color
        @JsonProperty("image.upvote.selected")
        private TemplateImage imageUpvoteSelected;
        @JsonProperty("image.upvote.unselected")
        private TemplateImage imageUpvoteUnselected;
        @JsonProperty("color.upvote.count")
        private Color colorUpvoteCount;
        @JsonProperty("button.overflow")
        private ImageOnImageButton overflow;

        private Actions actions;

        public CinemaScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "CinemaScreen{" +
                    "actions=" + actions +
                    ", background=" + background +
                    ", captionBackground=" + captionBackground +
                    ", close=" + close +
                    ", colorCaptionLink=" + colorCaptionLink +
                    ", colorCaptionText=" + colorCaptionText +
                    ", colorUpvoteCount=" + colorUpvoteCount +
                    ", colorUsernameText=" + colorUsernameText +
                    ", fontCaption=" + fontCaption +
                    ", fontUsernameText=" + fontUsernameText +
                    ", imageUpvoteSelected=" + imageUpvoteSelected +
                    ", imageUpvoteUnselected=" + imageUpvoteUnselected +
                    ", overflow=" + overflow +
                    ", streamUrl='" + streamUrl + '\'' +
                    ", unfocusedContentBackground=" + unfocusedContentBackground +
                    ", vipButton=" + vipButton +
                    '}';
        }

        /**
         * This static method returns the class constant. It is unrelated to Jackson, and
         * serialization reads the field itself, not this method.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        /**
         * This field is declared after the methods but is still part of the object. toString
         * prints it as vipButton and getVipButton returns it, or null when "button.vip" is absent.
         */
        @JsonProperty("button.vip")
        private ButtonColor vipButton;

        public String getStreamUrl() {
            return streamUrl;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        /**
         * This unwraps "color.username.text". It fails if the theme omitted it.
         */
        public int getColorUsernameText() {
            return colorUsernameText.getColor();
        }

        public Font getFontUsernameText() {
            return fontUsernameText;
        }

        public int getColorCaptionText() {
            return colorCaptionText.getColor();
        }

        public int getColorCaptionLink() {
            return colorCaptionLink.getColor();
        }

        public Font getFontCaption() {
            return fontCaption;
        }

        public TemplateImage getImageUpvoteSelected() {
            return imageUpvoteSelected;
        }

        public TemplateImage getImageUpvoteUnselected() {
            return imageUpvoteUnselected;
        }

        public int getColorUpvoteCount() {
            return colorUpvoteCount.getColor();
        }

        public Background getUnfocusedContentBackground() {
            return unfocusedContentBackground;
        }

        public Background getCaptionBackground() {
            return captionBackground;
        }

        public ImageOnImageButton getClose() {
            return close;
        }

        public ImageOnImageButton getOverflow() {
            return overflow;
        }

        public Actions getActions() {
            return actions;
        }

        public ButtonColor getVipButton() {
            return vipButton;
        }
    }

    // This class is selected by three different names in the table. It also appears nested inside
    // ForumScreen and UpvotedPostsScreen, where its declared type is fixed and the nested object
    // still registers itself under its own id.
    public static class ChatFeedScreen extends Screen {
        private static final long serialVersionUID = 183977341695342625L;
        // upvote types
        public static final String UPVOTE_TYPE_BASIC = "basic";
        /**
         * These constants are the string values callers compare upvoteType against. Strings must
         * be compared with equals, so "off".equals(getUpvoteType()) is the working test.
         */
        public static final String UPVOTE_TYPE_RIGHT_HAND_SIDE = "right_hand_side";
        public static final String UPVOTE_TYPE_OFF = "off";

        private String name;
        private String context;

        @JsonProperty("upvote.type")
        @UpvoteType
        private String upvoteType;

        /**
         * This is read from "reply.tracking" and is separate from any Tracking the parent screen
         * holds.
         */
        @JsonProperty("reply.tracking")
        private Tracking replyTracking;

        //message bubble coloring and border color
        @JsonProperty("color.message.bubble")
        private Color colorMessageBubble;
        @JsonProperty("color.message.border")
        private Color colorMessageBorder;
        //message text and link color
        @JsonProperty("color.message.text")
        private Color colorMessageText;
        @JsonProperty("color.message.link")
        private Color colorMessageLink;
        //message: font
        @JsonProperty("font.message")
        private Font fontMessage;
        //username: color and font
        @JsonProperty("color.username.text")
        private Color colorUsernameText;
        @JsonProperty("font.username.text")
        private Font fontUsername;
        //timestamp: color and font
        @JsonProperty("color.timestamp.text")
        private Color colorTimestampText;
        @JsonProperty("font.timestamp.text")
        private Font fontTimeStamp;
        //upvote count text color
        @JsonProperty("color.upvote.count.text")
        private Color colorUpvoteCountText;

        private Actions actions;

        private NewItemButton newItemButton;

        public ChatFeedScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Actions getActions() {
            return actions;
        }

        /**
         * This unwraps "color.message.border", and each of the message, link, timestamp, username
         * and upvote-count getters does the same. The theme must provide every one of those keys
         * or the first read throws.
         */
        public int getColorMessageBorder() {
            return colorMessageBorder.getColor();
        }

        public int getColorMessageBubble() {
            return colorMessageBubble.getColor();
        }

        public int getColorMessageLink() {
            return colorMessageLink.getColor();
        }

        public int getColorMessageText() {
            return colorMessageText.getColor();
        }

        public int getColorTimestampText() {
            return colorTimestampText.getColor();
        }

        public int getColorUsernameText() {
            return colorUsernameText.getColor();
        }


        public int getColorUpvoteCountText() {
            return colorUpvoteCountText.getColor();
        }

        public Font getFontMessage() {
            return fontMessage;
        }

        public Font getFontTimeStamp() {
            return fontTimeStamp;
        }

        public Font getFontUsername() {
            return fontUsername;
        }

        /**
         * The button comes back as given, or as null when the input has no "newItemButton".
         */
        public NewItemButton getNewItemButton() {
            return newItemButton;
        }

        public Tracking getReplyTracking() {
            return replyTracking;
        }

        @UpvoteType
        public String getUpvoteType() {
            return upvoteType;
        }

        @Override
        public String toString() {
            return "ChatFeedScreen{" +
                    "actions=" + actions +
                    ", context='" + context + '\'' +
                    ", colorMessageBorder=" + colorMessageBorder +
                    ", colorMessageBubble=" + colorMessageBubble +
                    ", colorMessageLink=" + colorMessageLink +
                    ", colorMessageText=" + colorMessageText +
                    ", colorTimestampText=" + colorTimestampText +
                    ", colorUpvoteCountText=" + colorUpvoteCountText +
                    ", colorUsernameText=" + colorUsernameText +
                    ", fontMessage=" + fontMessage +
                    ", fontTimeStamp=" + fontTimeStamp +
                    ", fontUsername=" + fontUsername +
                    ", name='" + name + '\'' +
                    ", newItemButton=" + newItemButton +
                    ", replyTracking=" + replyTracking +
                    ", upvoteType='" + upvoteType + '\'' +
                    '}';
        }

        /**
         * This is a marker with SOURCE retention, so the compiler discards it. It documents the
         * expected values of upvoteType without changing how Jackson or the getters behave.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface UpvoteType {
        }
    }

    // Built for "composer.subscreen". Most fields map color and font keys to int or Font getters,
    // and the two alpha getters turn a color's alpha channel into a 0 to 1 fraction.
    public static class ComposerScreen extends Screen {
        private static final long serialVersionUID = 1659788115064070470L;

        private Background background;

        //user items
        private List<ComposerItem> userItems = new ArrayList<>();

        //creator items
        private List<ComposerItem> creatorItems = new ArrayList<>();

        /**
         * This field has no getter and appears only in toString.
         */
        private Font hashtagBackground;

        //maximum amount of text accepted in the input bar
        private Integer maximumTextLength;

        //prompt text
        private String inputTextPrompt;

        //key string
        private String confirmKeyText;

        //buttons
        @JsonProperty("plus.button")
        private ImageOnImageButton plusButton;

        //animated poll button
        @JsonProperty("two.button.animated.poll")
        private TwoButtonAnimatedPollComposerButton twoButtonAnimatedPollComposerButton;

        //input text color
        @JsonProperty("color.text")
        private Color colorText;

        //get input text's placeholder color
        @JsonProperty("color.text.placeholder")
        private Color colorTextPlaceholder;

        //input text font
        @JsonProperty("font.paragraph")
        private Font fontText;

        //get send button's text font
        @JsonProperty("font.label4")
        private Font fontSendButtonText;

        //get send button's background color for enabled state
        @JsonProperty("color.accent.enabled")
        private Color colorSendButtonEnabled;

        //get send button's background color for disabled state
        @JsonProperty("color.accent.disabled")
        private Color colorSendButtonDisabled;

        //get text input field's background color
        @JsonProperty("color.accent.secondary")
        private Color colorInputTextArea;

        //get the color of the separator of the input text area and the hashtag area
        @JsonProperty("color.link")
        private Color colorHashTagSeparator;

        //get the color of the separator of the complete bottom bar and the main view
        @JsonProperty("color.link.secondary")
        private Color colorHashTagBarSeparator;

        //get the send button's text color for enabled state
        @JsonProperty("color.link.enabled")
        private Color colorSendButtonTextEnabled;

        //get the send button's text color for disabled state
        @JsonProperty("color.link.disabled")
        private Color colorSendButtonTextDisabled;

        //get the hashtag button's title color
        @JsonProperty("color.suggestedHashtag.text")
        private Color colorSuggestedHashtagText;

        //font for hashtag buttons
        @JsonProperty("font.suggestedHashtag.text")
        private Font fontSuggestedHashtagText;

        //get the alpha value for the enabled color
        @JsonProperty("color.icons.enabled")
        private Color colorIconsEnabled;

        //get the alpha value for the disabled color
        @JsonProperty("color.icons.disabled")
        private Color colorIconsDisabled;

        /**
         * This is read from "call.to.action.bar" and returned unchanged, or as null when absent.
         */
        @JsonProperty("call.to.action.bar")
        private CallToActionBar callToActionBar;

        public ComposerScreen(@JsonProperty("id") String id) {
            super(id);
        }

        @Override
        public Background getBackground() {
            return background;
        }

        /**
         * This is a boxed Integer, so the getter returns null when the input has no limit.
         * Unboxing it into an int without a check throws NullPointerException.
         */
        public Integer getMaximumTextLength() {
            return maximumTextLength;
        }

        public String getInputTextPrompt() {
            return inputTextPrompt;
        }

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorTextPlaceholder() {
            return colorTextPlaceholder.getColor();
        }

        public Font getFontText() {
            return fontText;
        }

        public int getColorSendButtonEnabled() {
            return colorSendButtonEnabled.getColor();
        }

        public int getColorSendButtonDisabled() {
            return colorSendButtonDisabled.getColor();
        }

        public Font getFontSendButtonText() {
            return fontSendButtonText;
        }

        public int getColorSendButtonTextEnabled() {
            return colorSendButtonTextEnabled.getColor();
        }

        public int getColorSendButtonTextDisabled() {
            return colorSendButtonTextDisabled.getColor();
        }

        public int getColorInputTextArea() {
            return colorInputTextArea.getColor();
        }

        public int getColorSuggestedHashtagText() {
            return colorSuggestedHashtagText.getColor();
        }

        public Font getFontSuggestedHashtagText() {
            return fontSuggestedHashtagText;
        }

        /**
         * This divides the alpha channel by 255 to get a fraction. An alpha of 255 gives 1.0, 128
         * gives about 0.502 and 0 gives 0.0. A missing "color.icons.enabled" throws
         * NullPointerException.
         */
        public float getAlphaIconsEnabled() {
            return colorIconsEnabled.getAlpha() / 255f;
        }

        /**
         * This applies the same division to "color.icons.disabled". For example, an alpha of 64
         * yields about 0.251.
         */
        public float getAlphaIconsDisabled() {
            return colorIconsDisabled.getAlpha() / 255f;
        }

        /**
         * This returns the live list, which starts empty when the input omits it. Changes made
         * through the returned reference change this screen.
         */
        public List<ComposerItem> getUserItems() {
            return userItems;
        }

        public List<ComposerItem> getCreatorItems() {
            return creatorItems;
        }

        public String getConfirmKeyText() {
            return confirmKeyText;
        }

        public ImageOnImageButton getPlusButton() {
            return plusButton;
        }

        public CallToActionBar getCallToActionBar() {
            return callToActionBar;
        }

        public TwoButtonAnimatedPollComposerButton getTwoButtonAnimatedPollComposerButton() {
            return twoButtonAnimatedPollComposerButton;
        }

        @Override
        public String toString() {
            return "ComposerScreen{" +
                    "userItems=" + userItems +
                    ", creatorItems=" + creatorItems +
                    ", background=" + background +
                    ", hashtagBackground=" + hashtagBackground +
                    ", maximumTextLength=" + maximumTextLength +
                    ", inputTextPrompt='" + inputTextPrompt + '\'' +
                    ", confirmKeyText='" + confirmKeyText + '\'' +
                    ", plusButton=" + plusButton +
                    ", colorText=" + colorText +
                    ", colorTextPlaceholder=" + colorTextPlaceholder +
                    ", fontText=" + fontText +
                    ", fontSendButtonText=" + fontSendButtonText +
                    ", colorSendButtonEnabled=" + colorSendButtonEnabled +
                    ", colorSendButtonDisabled=" + colorSendButtonDisabled +
                    ", colorInputTextArea=" + colorInputTextArea +
                    ", colorHashTagSeparator=" + colorHashTagSeparator +
                    ", colorHashTagBarSeparator=" + colorHashTagBarSeparator +
                    ", colorSendButtonTextEnabled=" + colorSendButtonTextEnabled +
                    ", colorSendButtonTextDisabled=" + colorSendButtonTextDisabled +
                    ", colorSuggestedHashtagText=" + colorSuggestedHashtagText +
                    ", fontSuggestedHashtagText=" + fontSuggestedHashtagText +
                    ", colorIconsEnabled=" + colorIconsEnabled +
                    ", colorIconsDisabled=" + colorIconsDisabled +
                    ", callToActionBar=" + callToActionBar +
                    ", twoButtonAnimatedPollComposerButton=" + twoButtonAnimatedPollComposerButton +
                    '}';
        }
    }

    // Built for "forum.screen". It aggregates the composer, chat feed and stage with creation
    // flows, trays and VIP styling. Each nested screen registers itself through its own
    // constructor as Jackson builds it, before this screen's setters link it in.
    public static class ForumScreen extends Screen {
        private static final long serialVersionUID = -500327757267080363L;

        /**
         * With visible type ids, this can hold the value that selected the class, normally
         * "forum.screen".
         */
        private String name;
        /**
         * title and titleImage hide Screen's fields of the same names, and the getTitle() and
         * getTitleImage() overrides below return these ones.
         */
        private String title;
        private TemplateImage titleImage;
        /**
         * This hides Screen's background, and the getBackground override below returns it.
         */
        private Background background;

        @JsonProperty("end.button.vip")
        private EndVipButton endVipButton;

        @JsonProperty("vip.live.indicator.icon")
        private TemplateImage vipLiveIndicatorIcon;

        /**
         * These nested parts are typed to specific subclasses, so their input must produce
         * instances assignable to ComposerScreen, ChatFeedScreen and StageScreen. Each is built
         * and registered before being assigned here.
         */
        private ComposerScreen composer;

        private ChatFeedScreen chatFeed;
        private StageScreen stage;

        @JsonProperty("close.button")
        private CloseButton closeButton;

        //title
        @JsonProperty("title.text")
        private String vipTitle;

        //subtitle
        @JsonProperty("color.subtitle.vip")
        private Color colorSubtitleVip;

        @JsonProperty("color.title.vip")
        private Color colorTitleVip;

        @JsonProperty("font.subtitle.vip")
        private Font fontSubtitleVip;

        @JsonProperty("font.title.vip")
        private Font fontTitleVip;

        private Scaffold.NavigationBarAppearance navigationBarAppearance;

        // image camera library
        private ImageVideoLibraryScreen imageVideoLibrary;
        /**
         * These camera and create-flow fields have no getters here and appear only in toString.
         * Callers reach similar screens through getNativeCameraCreateFlow, getLibraryCreateFlow
         * and getGifCreateFlow.
         */
        private ImageCameraScreen imageCameraScreen;
        private ImageCreateFlowScreen imageCreateFlow;

        // video camera library
        private VideoCreateFlowScreen videoCreateFlow;

        private VideoCameraScreen videoCameraScreen;

        /**
         * The singular and plural user-count texts come from separate keys. The caller chooses
         * between them by the count, and either may be null.
         */
        @JsonProperty("numberOfUsers.singular.text")
        private String numberOfUsersSingularText;

        @JsonProperty("numberOfUsers.plural.text")
        private String numberOfUsersPluralText;

        private Tracking tracking;

        private NativeCameraCreateFlowScreen nativeCameraCreateFlow;

        private LibraryCreateFlow libraryCreateFlow;

        private GifCreateFlowScreen gifCreateFlow;

        @JsonProperty("vip.live.event")
        private VipLiveEvent vipLiveEvent;

        /**
         * gifTray and stickerTray share the GifTray type but are read from different keys and
         * returned by separate getters.
         */
        private GifTray gifTray;

        private GifTray stickerTray;

        private NetworkResources networkResources;

        //networking layer source
        private NetworkLayerSource networkLayerSource;

        public ForumScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public NetworkLayerSource getNetworkLayerSource() {
            return networkLayerSource;
        }

        public ComposerScreen getComposer() {
            return composer;
        }

        public ChatFeedScreen getChatFeed() {
            return chatFeed;
        }

        /**
         * The getter name says StageScreen while the field is stage. It returns the nested
         * StageScreen, or null.
         */
        public StageScreen getStageScreen() {
            return stage;
        }

        public TemplateImage getVipLiveIndicatorIcon() {
            return vipLiveIndicatorIcon;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public TemplateImage getTitleImage() {
            return titleImage;
        }

        public NetworkResources getNetworkResources() {
            return networkResources;
        }

        public String getVipTitle() {
            return vipTitle;
        }

        public Font getFontSubtitleVip() {
            return fontSubtitleVip;
        }

        public Font getFontTitleVip() {
            return fontTitleVip;
        }

        public int getColorSubtitleVip() {
            return colorSubtitleVip.getColor();
        }

        public int getColorTitleVip() {
            return colorTitleVip.getColor();
        }

        public CloseButton getCloseButton() {
            return closeButton;
        }

        /**
         * This delegates to ForumScreen's own titleImage, not the base one. If the input lacked a
         * title image, this call throws NullPointerException.
         */
        public List<TemplateImage> getTitleImageSet() {
            return titleImage.getImageSet();
        }

        public Scaffold.NavigationBarAppearance getNavigationBarAppearance() {
            return navigationBarAppearance;
        }

        public String getNumberOfUsersSingularText() {
            return numberOfUsersSingularText;
        }

        public String getNumberOfUsersPluralText() {
            return numberOfUsersPluralText;
        }

        public Tracking getTracking() {
            return tracking;
        }

        public NativeCameraCreateFlowScreen getNativeCameraCreateFlow() {
            return nativeCameraCreateFlow;
        }

        public LibraryCreateFlow getLibraryCreateFlow() {
            return libraryCreateFlow;
        }

        public GifCreateFlowScreen getGifCreateFlow() {
            return gifCreateFlow;
        }

        public EndVipButton getEndVipButton() {
            return endVipButton;
        }

        public VipLiveEvent getVipLiveEvent() {
            return vipLiveEvent;
        }

        public GifTray getGifTray() {
            return gifTray;
        }

        public GifTray getStickerTray() {
            return stickerTray;
        }

        @Override
        public String toString() {
            return "ForumScreen{" +
                    "vipLiveEvent=" + vipLiveEvent +
                    ", vipLiveIndicatorIcon=" + vipLiveIndicatorIcon +
                    ", background=" + background +
                    ", endVipButton=" + endVipButton +
                    ", gifCreateFlow=" + gifCreateFlow +
                    ", composer=" + composer +
                    ", chatFeed=" + chatFeed +
                    ", closeButton=" + closeButton +
                    ", colorTitleVip=" + colorTitleVip +
                    ", colorSubtitleVip=" + colorSubtitleVip +
                    ", fontTitleVip=" + fontTitleVip +
                    ", fontSubtitleVip=" + fontSubtitleVip +
                    ", imageCameraScreen=" + imageCameraScreen +
                    ", imageCreateFlow=" + imageCreateFlow +
                    ", imageVideoLibrary=" + imageVideoLibrary +
                    ", libraryCreateFlow=" + libraryCreateFlow +
                    ", name='" + name + '\'' +
                    ", nativeCameraCreateFlow=" + nativeCameraCreateFlow +
                    ", networkResources=" + networkResources +
                    ", navigationBarAppearance=" + navigationBarAppearance +
                    ", networkLayerSource=" + networkLayerSource +
                    ", numberOfUsersPluralText='" + numberOfUsersPluralText + '\'' +
                    ", numberOfUsersSingularText='" + numberOfUsersSingularText + '\'' +
                    ", vipTitle='" + vipTitle + '\'' +
                    ", videoCreateFlow=" + videoCreateFlow +
                    ", videoCameraScreen=" + videoCameraScreen +
                    ", stage=" + stage +
                    ", titleImage=" + titleImage +
                    ", tracking=" + tracking +
                    ", title='" + title + '\'' +
                    ", gifTray=" + gifTray +
                    ", stickerTray=" + stickerTray +
                    '}';
        }
    }

    // This parent of the login and registration screens adds no fields and has no entry of its own
    // in the name table. Each nested class extends it and reaches Screen through its constructor.
    public static class LoginAndRegistrationScreen extends Screen {
        private static final long serialVersionUID = 6990665891401656523L;

        public LoginAndRegistrationScreen(@JsonProperty("id") String id) {
            super(id);
        }

        /**
         * Annotated with SuggestedUsersFragment and built for "suggestedUsers.screen". Every int
         * color getter here dereferences its Color, while followCellBackground and the fonts
         * return null when missing.
         */
        @ComponentHandlerMapping(SuggestedUsersFragment.class)
        public static class SuggestedUsersScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = 6892115492178535514L;

            private String prompt;

            @JsonProperty("font.header")
            private Font promptFont;

            @JsonProperty("color.text")
            private Color promptColor;

            @JsonProperty("font.heading1")
            private Font creatorFont;

            @JsonProperty("color.text.secondary")
            private Color creatorColor;

            @JsonProperty("color.link")
            private Color followButtonColor;

            @JsonProperty("color.accent")
            private Color followCellBorderColor;

            /**
             * The key is "background.detail". It sets the follow cell's background, not the
             * screen's.
             */
            @JsonProperty("background.detail")
            private Background followCellBackground;

            @JsonProperty("font.label1")
            private Font userNameFont;

            @JsonProperty("color.text.label1")
            private Color userNameColor;

            @JsonProperty("font.label2")
            private Font userCaptionFont;

            @JsonProperty("color.text.label2")
            private Color userCaptionColor;

            public SuggestedUsersScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public String getPrompt() {
                return prompt;
            }

            public Font getPromptFont() {
                return promptFont;
            }

            public int getPromptColor() {
                return promptColor.getColor();
            }

            public Font getCreatorFont() {
                return creatorFont;
            }

            public int getCreatorColor() {
                return creatorColor.getColor();
            }

            public int getFollowButtonColor() {
                return followButtonColor.getColor();
            }

            public int getFollowCellBorderColor() {
                return followCellBorderColor.getColor();
            }

            public Background getFollowCellBackground() {
                return followCellBackground;
            }

            public Font getUserNameFont() {
                return userNameFont;
            }

            public int getUserNameColor() {
                return userNameColor.getColor();
            }

            public Font getUserCaptionFont() {
                return userCaptionFont;
            }

            public int getUserCaptionColor() {
                return userCaptionColor.getColor();
            }
        }

        /**
         * Built for "modernLoading.screen". getColorText throws if "color.text" was not given,
         * while the prompt and font may be null.
         */
        public static class LoadingScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -3312703596142158538L;
            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("prompt")
            private String prompt;

            public LoadingScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public String getPrompt() {
                return prompt;
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public int getColorText() {
                return colorText.getColor();
            }

            @Override
            public String toString() {
                return "ModernLoadingScreen{"
                        + ", prompt=" + prompt
                        + ", fontHeading1=" + fontHeading1
                        + ", colorText=" + colorText
                        + '}';
            }
        }

        /**
         * Built for "modernLanding.screen". Six of its getters unwrap Color fields, so the landing
         * theme needs all of those keys.
         */
        public static class LandingScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = 9078554756256514428L;
            @JsonProperty("logo")
            private TemplateImage logo;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            /**
             * "prompts" is a list of strings. It stays null when absent, so callers must check it
             * before indexing.
             */
            @JsonProperty("prompts")
            private List<String> prompts;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.accent")
            private Color colorAccent;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("font.paragraph")
            private Font fontParagraph;

            @JsonProperty("color.link")
            private Color colorLink;

            public LandingScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public TemplateImage getLogo() {
                return logo;
            }

            public int getColorTextSecondary() {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading2() {
                return fontHeading2;
            }

            public List<String> getPrompts() {
                return prompts;
            }

            public int getColorText() {
                return colorText.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public int getColorAccent() {
                return colorAccent.getColor();
            }

            public int getColorAccentSecondary() {
                return colorAccentSecondary.getColor();
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public Font getFontParagraph() {
                return fontParagraph;
            }

            public int getColorLink() {
                return colorLink.getColor();
            }

            @Override
            public String toString() {
                return "LandingScreen{"
                        + "logo=" + logo
                        + ", colorTextSecondary=" + colorTextSecondary
                        + ", fontHeading2=" + fontHeading2
                        + ", prompts=" + prompts
                        + ", colorText=" + colorText
                        + ", fontHeading1=" + fontHeading1
                        + ", colorAccent=" + colorAccent
                        + ", colorAccentSecondary=" + colorAccentSecondary
                        + ", colorTextContent=" + colorTextContent
                        + ", fontParagraph=" + fontParagraph
                        + ", colorLink=" + colorLink
                        + '}';
            }
        }

        /**
         * Annotated with RegistrationNameFragment and built for "modernEnterNameScreen.screen".
         * Its getter set matches RegisterEmailAndPasswordScreen, but the two classes never compare
         * equal.
         */
        @ComponentHandlerMapping(RegistrationNameFragment.class)
        public static class RegistrationNameScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -1238471833093991757L;
            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public RegistrationNameScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public int getColorTextSecondary() {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading2() {
                return fontHeading2;
            }

            public String getPrompt() {
                return prompt;
            }

            public int getColorText() {
                return colorText.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public Font getFontLabel1() {
                return fontLabel1;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorAccentSecondary() {
                return colorAccentSecondary.getColor();
            }

            public int getColorTextPlaceholder() {
                return colorTextPlaceholder.getColor();
            }

            @Override
            public String toString() {
                return "RegistrationNameScreen{"
                        + "colorTextSecondary=" + colorTextSecondary
                        + ", fontHeading2=" + fontHeading2
                        + ", prompt='" + prompt + '\''
                        + ", colorText=" + colorText
                        + ", fontHeading1=" + fontHeading1
                        + ", fontLabel1=" + fontLabel1
                        + ", colorTextContent=" + colorTextContent
                        + ", colorAccentSecondary=" + colorAccentSecondary
                        + ", colorTextPlaceholder=" + colorTextPlaceholder
                        + '}';
            }
        }

        /**
         * Built for "modernResetToken.screen". It has the same fields and keys as
         * ResetPasswordScreen, and the class alone tells the two flows apart.
         */
        public static class ResetTokenScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -6005847242551825308L;
            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public ResetTokenScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public String getPrompt() {
                return prompt;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder() {
                return colorTextPlaceholder.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public Font getFontLabel1() {
                return fontLabel1;
            }

            @Override
            public String toString() {
                return "ResetTokenScreen{"
                        + "prompt='" + prompt + '\''
                        + ", fontHeading1=" + fontHeading1
                        + ", colorTextContent=" + colorTextContent
                        + ", fontLabel1=" + fontLabel1
                        + ", colorTextPlaceholder=" + colorTextPlaceholder
                        + '}';
            }
        }

        /**
         * Built for "modernResetPassword.screen". Its two int color getters throw on missing keys,
         * like those of ResetTokenScreen.
         */
        public static class ResetPasswordScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -4167653104980308518L;
            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public ResetPasswordScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public String getPrompt() {
                return prompt;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder() {
                return colorTextPlaceholder.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public Font getFontLabel1() {
                return fontLabel1;
            }

            @Override
            public String toString() {
                return "ResetPasswordScreen{"
                        + "prompt='" + prompt + '\''
                        + ", colorTextContent=" + colorTextContent
                        + ", colorTextPlaceholder=" + colorTextPlaceholder
                        + ", fontHeading1=" + fontHeading1
                        + ", fontLabel1=" + fontLabel1
                        + '}';
            }
        }

        /**
         * Annotated with RegistrationLoginFragment and built for
         * "modernLoginEmailAndPassword.screen". Unlike the registration variant, it also reads
         * "font.paragraph".
         */
        @ComponentHandlerMapping(RegistrationLoginFragment.class)
        public static class LoginEmailAndPasswordScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = 1423936982679497444L;
            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("font.paragraph")
            private Font fontParagraph;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public LoginEmailAndPasswordScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public Font getFontParagraph() {
                return fontParagraph;
            }

            public int getColorTextSecondary() {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading2() {
                return fontHeading2;
            }

            public String getPrompt() {
                return prompt;
            }

            public int getColorText() {
                return colorText.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public Font getFontLabel1() {
                return fontLabel1;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorAccentSecondary() {
                return colorAccentSecondary.getColor();
            }

            public int getColorTextPlaceholder() {
                return colorTextPlaceholder.getColor();
            }

            @Override
            public String toString() {
                return "LoginEmailAndPasswordScreen{"
                        + "colorTextSecondary=" + colorTextSecondary
                        + ", fontHeading2=" + fontHeading2
                        + ", prompt='" + prompt + '\''
                        + ", colorText=" + colorText
                        + ", fontHeading1=" + fontHeading1
                        + ", fontLabel1=" + fontLabel1
                        + ", fontParagraph=" + fontParagraph
                        + ", colorTextContent=" + colorTextContent
                        + ", colorAccentSecondary=" + colorAccentSecondary
                        + ", colorTextPlaceholder=" + colorTextPlaceholder
                        + '}';
            }
        }

        /**
         * Annotated with RegistrationEmailPasswordFragment and built for
         * "modernRegisterEmailAndPassword.screen". It has no paragraph font, so code shared with
         * the login screen cannot call getFontParagraph here.
         */
        @ComponentHandlerMapping(RegistrationEmailPasswordFragment.class)
        public static class RegisterEmailAndPasswordScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -4834563295994861738L;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public RegisterEmailAndPasswordScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public int getColorTextSecondary() {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading2() {
                return fontHeading2;
            }

            public String getPrompt() {
                return prompt;
            }

            public int getColorText() {
                return colorText.getColor();
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public Font getFontLabel1() {
                return fontLabel1;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorAccentSecondary() {
                return colorAccentSecondary.getColor();
            }

            public int getColorTextPlaceholder() {
                return colorTextPlaceholder.getColor();
            }

            @Override
            public String toString() {
                return "RegisterEmailAndPasswordScreen{"
                        + "colorTextSecondary=" + colorTextSecondary
                        + ", fontHeading2=" + fontHeading2
                        + ", prompt='" + prompt + '\''
                        + ", colorText=" + colorText
                        + ", fontHeading1=" + fontHeading1
                        + ", fontLabel1=" + fontLabel1
                        + ", colorTextContent=" + colorTextContent
                        + ", colorAccentSecondary=" + colorAccentSecondary
                        + ", colorTextPlaceholder=" + colorTextPlaceholder
                        + '}';
            }
        }

        /**
         * Annotated with RegistrationProfilePicFragment and built for "addProfilePicture.screen".
         * It pairs prompt and success text for both the screen and the button.
         */
        @ComponentHandlerMapping(RegistrationProfilePicFragment.class)
        public static class ProfilePictureScreen extends LoginAndRegistrationScreen {
            private static final long serialVersionUID = -498357348228263441L;

            /**
             * These keys are camelCase ("screenPrompt", "screenSuccessMessage", "buttonPrompt",
             * "buttonSuccessMessage"), unlike the dotted style elsewhere, so renaming them in the
             * theme requires matching changes here.
             */
            @JsonProperty("screenPrompt")
            private String screenPrompt;

            @JsonProperty("screenSuccessMessage")
            private String screenSuccessMessage;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.accent")
            private Color colorAccent;

            @JsonProperty("font.button1")
            private Font fontButton1;

            @JsonProperty("buttonPrompt")
            private String buttonPrompt;

            @JsonProperty("buttonSuccessMessage")
            private String buttonSuccessMessage;

            @JsonProperty("color.link")
            private Color colorLink;

            public ProfilePictureScreen(@JsonProperty("id") String id) {
                super(id);
            }

            public String getScreenPrompt() {
                return screenPrompt;
            }

            public String getScreenSuccessMessage() {
                return screenSuccessMessage;
            }

            public Font getFontHeading1() {
                return fontHeading1;
            }

            public int getColorTextContent() {
                return colorTextContent.getColor();
            }

            public int getColorAccent() {
                return colorAccent.getColor();
            }

            public Font getFontButton1() {
                return fontButton1;
            }

            public String getButtonPrompt() {
                return buttonPrompt;
            }

            public String getButtonSuccessMessage() {
                return buttonSuccessMessage;
            }

            public int getColorLink() {
                return colorLink.getColor();
            }

            @Override
            public String toString() {
                return "ProfilePictureScreen{"
                        + "screenPrompt='" + screenPrompt + '\''
                        + ", screenSuccessMessage='" + screenSuccessMessage + '\''
                        + ", fontHeading1=" + fontHeading1
                        + ", colorTextContent=" + colorTextContent
                        + ", colorAccent=" + colorAccent
                        + ", fontButton1=" + fontButton1
                        + ", buttonPrompt='" + buttonPrompt + '\''
                        + ", buttonSuccessMessage='" + buttonSuccessMessage + '\''
                        + ", colorLink=" + colorLink
                        + '}';
            }
        }
    }

    // Built for "basic.multiScreen". It holds an initial screen and a list of screens, each
    // resolved by its own "name" and registered under its own id.
    public static class BasicMultiScreen extends Screen {
        /**
         * This field is not private, but Java only requires a static final long named
         * serialVersionUID, so it still serves as the serialization version.
         */
        static final long serialVersionUID = 620579070128005327L;

        /**
         * initial is a separate reference and is not looked up in screens. Whether it also appears
         * in that list depends on the input, and equals would match a copy only by class and id.
         */
        private Screen initial;
        private List<Screen> screens;

        public BasicMultiScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Screen getInitial() {
            return initial;
        }

        public List<Screen> getScreens() {
            return screens;
        }

        /**
         * This includes super.toString() and then every nested screen's toString, so the output
         * grows with the size of the whole tree.
         */
        @Override
        public String toString() {
            return "BasicMultiScreen{" + super.toString() +
                    ", initial=" + initial +
                    ", screens=" + screens +
                    '}';
        }
    }

    /**
     * The NotificationsScreen class defines the look of each notification item.
     */
    @ComponentHandlerMapping(NotificationListActivity.class)
    public static class NotificationsScreen extends Screen {
        /**
         * Built for "notifications.screen" and annotated with NotificationListActivity. The
         * message and timestamp color getters throw on missing keys, while fonts and tracking
         * return null.
         */
        static final long serialVersionUID = -6048307403256323728L;

        /**
         * The field type is the concrete SolidColorBackground, so the input under
         * "background.cell" must produce that subtype. getCellBackground widens it to Background.
         */
        @JsonProperty("background.cell")
        private Background.SolidColorBackground cellBackground;

        @JsonProperty("color.text")
        private Color messageColor;

        @JsonProperty("color.text.secondary")
        private Color timeStampColor;

        @JsonProperty("font.label1")
        private Font messageFont;

        @JsonProperty("font.label2")
        private Font timeStampFont;

        private Tracking tracking;

        public NotificationsScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Background getCellBackground() {
            return cellBackground;
        }

        public int getMessageColor() {
            return messageColor.getColor();
        }

        public int getTimeStampColor() {
            return timeStampColor.getColor();
        }

        public Font getMessageFont() {
            return messageFont;
        }

        public Font getTimeStampFont() {
            return timeStampFont;
        }

        public Tracking getTracking() {
            return tracking;
        }


        @Override
        public String toString() {
            return "NotificationsScreen{" +
                    "cellBackground=" + cellBackground +
                    ", messageColor=" + messageColor +
                    ", timeStampColor=" + timeStampColor +
                    ", messageFont=" + messageFont +
                    ", timeStampFont=" + timeStampFont +
                    ", tracking=" + tracking +
                    '}';
        }
    }

    /**
     * The InboxScreen class contains Inbox styles and theme images.
     */
    @Deprecated
    public static class InboxScreen extends Screen {
        /**
         * Built for "inbox.screen". The snake_case keys such as "empty_inbox_icon" map to
         * camelCase fields, and each icon getter returns null when its key is absent.
         */
        static final long serialVersionUID = 7269337710230512309L;

        @JsonProperty("empty_inbox_icon")
        private TemplateImage emptyInboxIcon;

        @JsonProperty("compose_message_icon")
        private TemplateImage composeMessageIcon;

        @JsonProperty("search_small_icon")
        private TemplateImage searchSmallIcon;

        public InboxScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public TemplateImage getSearchSmallIcon() {
            return searchSmallIcon;
        }

        public TemplateImage getEmptyInboxIcon() {
            return emptyInboxIcon;
        }

        public TemplateImage getComposeMessageIcon() {
            return composeMessageIcon;
        }

        @Override
        public String toString() {
            return "InboxScreen{" +
                    "emptyInboxIcon=" + emptyInboxIcon +
                    ", composeMessageIcon=" + composeMessageIcon +
                    ", searchSmallIcon=" + searchSmallIcon +
                    '}';
        }
    }

    // Built for "standard.createSheet". The color getters here return Color objects, so missing
    // colors come back as null instead of throwing.
    public static class CreateSheetScreen extends Screen {
        static final long serialVersionUID = -8938458455176474259L;
        private Background background;

        /**
         * This field is package-private and has no key annotation. getMenuItems returns it as is,
         * and it is null when no items were read.
         */
        List<Menu.MenuItem> items;

        @JsonProperty("font.heading1")
        private Font fontHeading1;

        @JsonProperty("color.link")
        private Color colorLink;

        @JsonProperty("color.text")
        private Color colorText;

        public CreateSheetScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public List<Menu.MenuItem> getMenuItems() {
            return items;
        }

        public Font getFontHeading1() {
            return fontHeading1;
        }

        public Color getColorLink() {
            return colorLink;
        }

        public Color getColorText() {
            return colorText;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "CreateSheet{" +
                    "items=" + items +
                    ", fontHeading1=" + fontHeading1 +
                    ", colorLink=" + colorLink +
                    ", colorText=" + colorText +
                    ", background=" + background +
                    '}';
        }
    }

    /**
     * The AchievementScreen class defines its background and various items.
     */
    public static class AchievementScreen extends Screen {
        /**
         * Built for "achievement.interstitial". It shares most keys with LevelUpScreen but adds a
         * background and "font.heading4" and has no label fonts.
         */
        static final long serialVersionUID = -8938459085175645359L;


        /**
         * This is returned as is and may be null.
         */
        private AnimatedBadge animatedBadge;

        @JsonProperty("font.heading3")
        private Font fontHeading3;

        @JsonProperty("font.heading4")
        private Font fontHeading4;

        @JsonProperty("font.paragraph")
        private Font fontParagraph;

        @JsonProperty("color.link")
        private Color colorLink;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.text.content")
        private Color colorTextContent;

        private Background background;

        @JsonProperty("button.title")
        private String buttonTitle;

        public AchievementScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        @Override
        public Background getBackground() {
            return background;
        }

        public AnimatedBadge getAnimatedBadge() {
            return animatedBadge;
        }

        public Font getFontHeading3() {
            return fontHeading3;
        }

        public Font getFontHeading4() {
            return fontHeading4;
        }

        public Font getFontParagraph() {
            return fontParagraph;
        }

        /**
         * This unwraps "color.text.content", and getColorText and getColorLink do the same, so all
         * three keys are required by their getters.
         */
        public int getColorTextContent() {
            return colorTextContent.getColor();
        }

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorLink() {
            return colorLink.getColor();
        }

        @Override
        public String toString() {
            return "AchievementScreen{" +
                    "buttonTitle=" + buttonTitle +
                    ", background=" + background +
                    ", animatedBadge=" + animatedBadge +
                    ", fontHeading3=" + fontHeading3 +
                    ", fontHeading4=" + fontHeading4 +
                    ", fontHeadingParagraph=" + fontParagraph +
                    ", colorLink=" + colorLink +
                    ", colorText=" + colorText +
                    ", colorTextContent=" + colorTextContent +
                    '}';
        }
    }

    /**
     * The LevelUpScreen class defines the styles and button text.
     */
    public static class LevelUpScreen extends Screen {
        /**
         * Built for "levelUp.interstitial". Its serialVersionUID value equals CreateSheetScreen's.
         * The check is made per class, so the two do not clash.
         */
        static final long serialVersionUID = -8938458455176474259L;
        private AnimatedBadge animatedBadge;

        @JsonProperty("font.label1")
        private Font fontLabel1;

        @JsonProperty("font.label2")
        private Font fontLabel2;

        @JsonProperty("font.heading3")
        private Font fontHeading3;

        @JsonProperty("color.link")
        private Color colorLink;

        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.text.content")
        private Color colorTextContent;

        @JsonProperty("button.title")
        private String buttonTitle;

        public LevelUpScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public AnimatedBadge getAnimatedBadge() {
            return animatedBadge;
        }

        public Font getFontLabel1() {
            return fontLabel1;
        }

        public Font getFontLabel2() {
            return fontLabel2;
        }

        public Font getFontHeading3() {
            return fontHeading3;
        }

        public int getColorTextContent() {
            return colorTextContent.getColor();
        }

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorLink() {
            return colorLink.getColor();
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        @Override
        public String toString() {
            return "LevelUpScreen{" +
                    "buttonTitle=" + buttonTitle +
                    ", animatedBadge=" + animatedBadge +
                    ", fontLabel1=" + fontLabel1 +
                    ", fontLabel2=" + fontLabel2 +
                    ", fontHeading3=" + fontHeading3 +
                    ", colorLink=" + colorLink +
                    ", colorText=" + colorText +
                    ", colorTextContent=" + colorTextContent +
                    '}';
        }
    }

    /**
     * The UserProfileScreen class contains information and styles such as the background, icons and followers information.
     */
    @Deprecated
    public static class UserProfileScreen extends Screen {
        /**
         * Built for "userProfile.screen". getFollowCountsBackground returns the concrete
         * SolidColorBackground type, so the input must produce that subtype.
         */
        static final long serialVersionUID = 7709466368293483008L;

        @JsonProperty("follow_counts_background")
        private Background.SolidColorBackground followCountsBackground;

        @JsonProperty("default_avatar_icon")
        private TemplateImage defaultAvatarIcon;

        @JsonProperty("user_icon")
        private TemplateImage userIcon;

        /**
         * Any text the input gives here is converted by EditButtonStyle.forValue. An unknown or
         * empty value becomes UNKNOWN rather than failing deserialization.
         */
        private EditButtonStyle editButtonStyle;

        private TemplateImage findFriendsIcon;

        /**
         * This is returned unchanged by getUserProfileHeader and is not printed by toString.
         */
        private StreamHeader userProfileHeader;

        public UserProfileScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Background.SolidColorBackground getFollowCountsBackground() {
            return followCountsBackground;
        }

        public EditButtonStyle getEditButtonStyle() {
            return editButtonStyle;
        }

        public TemplateImage getFindFriendsIcon() {
            return findFriendsIcon;
        }

        public TemplateImage getDefaultAvatarIcon() {
            return defaultAvatarIcon;
        }

        /**
         * This setter is package-private, so only code in com.daltaro.model can replace the
         * avatar icon.
         */
        void setDefaultAvatarIcon(TemplateImage image) {
            defaultAvatarIcon = image;
        }

        public TemplateImage getUserIcon() {
            return userIcon;
        }

        public StreamHeader getUserProfileHeader() {
            return userProfileHeader;
        }


        @Override
        public String toString() {
            // This prepends Screen's string, then adds three local fields. The follow-counts
            // background, avatar and user icons are not printed.
            return "UserProfileScreen{" + super.toString() +
                    ", editButtonStyle=" + editButtonStyle +
                    ", findFriendsIcon=" + findFriendsIcon +
                    ", userProfileHeader=" + userProfileHeader +
                    '}';
        }

        /**
         * Each constant keeps the exact text it is matched against, and UNKNOWN is the fallback
         * for anything unmatched.
         */
        public enum EditButtonStyle {
            DEFAULT("default"),
            ROUNDED("rounded"),
            UNKNOWN("");

            private final String mName;

            EditButtonStyle(String name) {
                mName = name;
            }

            /**
             * Jackson uses this factory for the enum instead of matching constant names. Input is
             * compared with the stored lower-case text, so "rounded" yields ROUNDED.
             */
            @JsonCreator
            public static EditButtonStyle forValue(String value) {
                // When Utils.isEmpty(value) is true, the loop is skipped and UNKNOWN is returned
                // directly.
                if (!Utils.isEmpty(value)) {
                    for (EditButtonStyle e : values()) {
                        // The match is exact and case-sensitive: "Rounded" or "ROUNDED" finds no
                        // constant and ends in UNKNOWN.
                        if (e.getName().equals(value)) {
                            return e;
                        }
                    }
                    return UNKNOWN;
                }
                return UNKNOWN;
            }

            private String getName() {
                return mName;
            }
        }

    }

    // Built for "settings.screen". It holds four nested screens declared as plain Screen, so each
    // one's class comes only from its own "name" value.
    public static class SettingsScreen extends Screen {
        private static final long serialVersionUID = 3933501985922039186L;

        /**
         * The key matches the "editProfile.screen" type name, but the nested object still needs
         * its own "name" property. Without one it becomes a plain Screen, not an
         * EditProfileScreen.
         */
        @JsonProperty("editProfile.screen")
        private Screen editProfileScreen;

        @JsonProperty("change.password.screen")
        private Screen changePasswordScreen;

        @JsonProperty("push.notifications.screen")
        private Screen pushNotificationsScreen;

        @JsonProperty("upvoted.posts.screen")
        private Screen upvotedPostsScreen;

        public SettingsScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public Screen getChangePasswordScreen() {
            return changePasswordScreen;
        }

        /**
         * This replaces the reference only. It does not call addScreen, so the new screen counts
         * in Model only if its own constructor already registered it.
         */
        public void setChangePasswordScreen(Screen changePasswordScreen) {
            this.changePasswordScreen = changePasswordScreen;
        }

        public Screen getEditProfileScreen() {
            return editProfileScreen;
        }

        public Screen getPushNotificationsScreen() {
            return pushNotificationsScreen;
        }

        public void setPushNotificationsScreen(Screen pushNotificationsScreen) {
            this.pushNotificationsScreen = pushNotificationsScreen;
        }

        public Screen getUpvotedPostsScreen() {
            return upvotedPostsScreen;
        }

        public void setUpvotedPostsScreen(Screen upvotedPostsScreen) {
            this.upvotedPostsScreen = upvotedPostsScreen;
        }

        @Override
        public String toString() {
            return "SettingsScreen{" +
                    "changePasswordScreen=" + changePasswordScreen +
                    ", editProfileScreen=" + editProfileScreen +
                    ", pushNotificationsScreen=" + pushNotificationsScreen +
                    ", upvotedPostsScreen=" + upvotedPostsScreen +
                    '}';
        }
    }

    // Built for "collections.screen". This is one of only two classes for which
    // doesScreenHaveStream returns true.
    @Deprecated
    public static class CollectionsDirectoryScreen extends Screen {
        static final long serialVersionUID = -2520603486869250507L;

        @JsonProperty("streamURL")
        private String streamUrl;

        /**
         * streamType is a free string read from "streamType". The StreamType marker annotation
         * does not constrain it at runtime.
         */
        @JsonProperty("streamType")
        private String streamType;

        public CollectionsDirectoryScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getStreamType() {
            return streamType;
        }

        @Override
        public String toString() {
            return "CollectionsDirectoryScreen{" + super.toString() +
                    ", streamUrl='" + streamUrl + '\'' +
                    ", streamType='" + streamType + '\'' +
                    '}';
        }
    }

    // Built for "streamDirectory.screen". It has the same two fields as CollectionsDirectoryScreen
    // but is a separate class, so equals never matches across the two.
    @Deprecated
    public static class StreamDirectoryScreen extends Screen {
        static final long serialVersionUID = -814584507855993455L;

        @JsonProperty("streamURL")
        private String streamUrl;

        @JsonProperty("streamType")
        private String streamType;

        public StreamDirectoryScreen(@JsonProperty("id") String id) {
            super(id);
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getStreamType() {
            return streamType;
        }

        @Override
        public String toString() {
            return "StreamDirectoryScreen{" + super.toString() +
                    ", streamUrl='" + streamUrl + '\'' +
                    ", streamType='" + streamType + '\'' +
                    '}';
        }
    }

    // This is a marker with SOURCE retention and no members. The compiler drops it, and it has no
    // effect on Jackson or on the stored strings.
    @Retention(RetentionPolicy.SOURCE)
    public @interface StreamType {
    }
}
