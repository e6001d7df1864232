/*
 * Holds the configuration returned by the Init service call, filled from JSON by Jackson. Most
 * fields carry a @JsonProperty naming the exact key, and dotted names such as "color.text" are
 * single literal keys, not nested paths. Getters are the read path. The setters are
 * package-private except setTracking, so code outside this package can only read the object apart
 * from the Tracking instance. The color getters unwrap each Color into an int through
 * Color.getColor, and three of them substitute an R.color constant when the key was absent;
 * toString prints every field.
 */
package com.daltaro.model;

import com.creator.wassabiproductions.R;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Subscription;
import com.daltaro.model.festival.TrackingResources;

import java.util.List;

/**
 * The response object for the Init service call.
 */
public class InitData extends Entity {

    private static final long serialVersionUID = -7980868985736605171L;

    /**
     * Jackson reads this list from the snake_case key "ad_systems". The JSON mixes snake_case and
     * camelCase keys, so each annotation must match the server's spelling exactly.
     */
    @JsonProperty("ad_systems")
    private List<AdSystem> adSystems;
    private String appName;
    private Scaffold scaffold;
    /**
     * A primitive float, so when the key is missing it stays 0.0 rather than null, and callers
     * cannot tell an absent threshold from an explicit zero.
     */
    @JsonProperty("stream_atf_view_threshold")
    private float streamAtfViewThreshold;
    private Tracking tracking;
    private Owner owner;
    /**
     * The key is the literal string "error.toast", dot included. Jackson does not treat it as a
     * path into an "error" object.
     */
    @JsonProperty("error.toast")
    private ErrorToast errorToast;
    @JsonProperty("levelUpScreen")
    private Screen.LevelUpScreen levelUpScreen;
    @JsonProperty("achievementScreen")
    private Screen.AchievementScreen achievementScreen;

    /**
     * Unannotated, so it is read from the key "color"; the remaining color and font fields use
     * dotted keys of the form "color.x" or "font.x".
     */
    private Color color;
    @JsonProperty("color.background")
    private Color colorBackground;
    @JsonProperty("color.cancel")
    private Color colorCancel;
    @JsonProperty("color.text")
    private Color colorText;
    @JsonProperty("color.text.content")
    private Color colorTextContent;
    @JsonProperty("color.link")
    private Color colorLink;
    @JsonProperty("color.accent")
    private Color colorAccent;
    @JsonProperty("color.accent.secondary")
    private Color colorAccentSecondary;
    @JsonProperty("font.header")
    private Font fontHeader;
    @JsonProperty("font.heading1")
    private Font fontHeading1;
    @JsonProperty("font.heading2")
    private Font fontHeading2;
    @JsonProperty("font.heading3")
    private Font fontHeading3;
    @JsonProperty("font.heading4")
    private Font fontHeading4;
    @JsonProperty("font.paragraph")
    private Font fontParagraph;
    @JsonProperty("font.label1")
    private Font fontLabel1;
    @JsonProperty("font.label2")
    private Font fontLabel2;
    @JsonProperty("font.label3")
    private Font fontLabel3;
    @JsonProperty("font.label4")
    private Font fontLabel4;
    @JsonProperty("font.button1")
    private Font fontButton1;
    @JsonProperty("font.button2")
    private Font fontButton2;
    /**
     * Unannotated like color, so it is keyed by its field name.
     */
    private Background background;
    @JsonProperty("email.support")
    private String emailSupport;
    @JsonProperty("helpCenterURL")
    private String helpCenterUrl;
    @JsonProperty("privacyURL")
    private String privacyUrl;
    @JsonProperty("tosURL")
    private String tosUrl;
    @JsonProperty("appStoreURL")
    private String appStoreUrl;
    @JsonProperty("googlePlayStoreURL")
    private String googlePlayStoreUrl;

    /**
     * Filled either from JSON under the key "subscription" or through the package-private
     * setSubscription.
     */
    private Subscription subscription;

    // Current Festival resources.
    private NetworkResources networkResources;
    /**
     * This class has no setter for trackingResources, unlike networkResources.
     */
    private TrackingResources trackingResources;

    public NetworkResources getNetworkResources() {
        return networkResources;
    }

    public TrackingResources getTrackingResources() {
        return trackingResources;
    }

    public Screen.LevelUpScreen getLevelUpScreen() {
        return levelUpScreen;
    }

    public Screen.AchievementScreen getAchievementScreen() {
        return achievementScreen;
    }

    public List<AdSystem> getAdSystems() {
        return adSystems;
    }

    public String getAppName() {
        return appName;
    }

    public Scaffold getScaffold() {
        return scaffold;
    }

    /**
     * Package-private, so only classes in com.daltaro.model can replace the scaffold after the
     * object is built.
     */
    @Deprecated
    void setScaffold(Scaffold scaffold) {
        this.scaffold = scaffold;
    }

    public float getStreamAtfViewThreshold() {
        return streamAtfViewThreshold;
    }

    public Tracking getTracking() {
        return tracking;
    }

    /**
     * The only public setter in the class, so code outside the package can swap the Tracking
     * instance.
     */
    @Deprecated
    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    public Owner getOwner() {
        return owner;
    }

    public ErrorToast getErrorToast() {
        return errorToast;
    }

    /**
     * Calls getColor on the field without a null check, so the "color" key must have been present
     * or setColor called first. The same holds for the background, cancel, text and text-content
     * getters below.
     */
    @Deprecated
    public int getColor() {
        return color.getColor();
    }

    @Deprecated
    void setColor(Color color) {
        this.color = color;
    }

    @Deprecated
    public int getColorBackground() {
        return colorBackground.getColor();
    }

    @Deprecated
    void setColorBackground(Color colorBackground) {
        this.colorBackground = colorBackground;
    }

    @Deprecated
    public int getColorCancel() {
        return colorCancel.getColor();
    }

    @Deprecated
    void setColorCancel(Color colorCancel) {
        this.colorCancel = colorCancel;
    }

    @Deprecated
    public int getColorText() {
        return colorText.getColor();
    }

    @Deprecated
    void setColorText(Color colorText) {
        this.colorText = colorText;
    }

    @Deprecated
    public int getColorTextContent() {
        return colorTextContent.getColor();
    }

    @Deprecated
    void setColorTextContent(Color colorTextContent) {
        this.colorTextContent = colorTextContent;
    }

    /**
     * Unlike the getters above, this tolerates a missing key: it returns the R.color.link1
     * constant when colorLink is null, otherwise the unwrapped Color value. getColorAccent and
     * getColorAccentSecondary follow the same pattern with accent1 and accent2.
     */
    @Deprecated
    public int getColorLink() {
        return colorLink == null ? R.color.link1 : colorLink.getColor();
    }

    @Deprecated
    void setColorLink(Color colorLink) {
        this.colorLink = colorLink;
    }

    @Deprecated
    public int getColorAccent() {
        return colorAccent == null ? R.color.accent1 : colorAccent.getColor();
    }

    @Deprecated
    void setColorAccent(Color colorAccent) {
        this.colorAccent = colorAccent;
    }

    @Deprecated
    public int getColorAccentSecondary() {
        return colorAccentSecondary == null ? R.color.accent2 : colorAccentSecondary.getColor();
    }

    @Deprecated
    void setColorAccentSecondary(Color colorAccentSecondary) {
        this.colorAccentSecondary = colorAccentSecondary;
    }

    /**
     * Package-private, so only model-package code can attach network resources after the object is
     * built.
     */
    void setNetworkResources(NetworkResources networkResources) {
        this.networkResources = networkResources;
    }

    void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * The font getters return the Font object itself, which is null when its key was absent. No
     * defaults are applied, in contrast to the link and accent colors.
     */
    @Deprecated
    public Font getFontHeader() {
        return fontHeader;
    }

    @Deprecated
    public Font getFontHeading1() {
        return fontHeading1;
    }

    @Deprecated
    public Font getFontHeading2() {
        return fontHeading2;
    }

    @Deprecated
    public Font getFontHeading3() {
        return fontHeading3;
    }

    @Deprecated
    public Font getFontHeading4() {
        return fontHeading4;
    }

    @Deprecated
    public Font getFontParagraph() {
        return fontParagraph;
    }

    @Deprecated
    public Font getFontLabel1() {
        return fontLabel1;
    }

    @Deprecated
    public Font getFontLabel2() {
        return fontLabel2;
    }

    @Deprecated
    public Font getFontLabel3() {
        return fontLabel3;
    }

    @Deprecated
    public Font getFontLabel4() {
        return fontLabel4;
    }

    @Deprecated
    public Font getFontButton1() {
        return fontButton1;
    }

    @Deprecated
    public Font getFontButton2() {
        return fontButton2;
    }


    public String getEmailSupport() {
        return emailSupport;
    }

    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTosUrl() {
        return tosUrl;
    }

    @Deprecated
    public Background getBackground() {
        return background;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public String getGooglePlayStoreUrl() {
        return googlePlayStoreUrl;    }


    public Subscription getSubscription() {
        return subscription;
    }


    /**
     * Strings are wrapped in single quotes and objects rely on their own toString. Null fields
     * print as the word null and no getColor call is made, so this works even on partial
     * responses.
     */
    @Override
    public String toString() {
        return "InitData{" +
                "adSystems=" + adSystems +
                ", appName='" + appName + '\'' +
                ", scaffold=" + scaffold +
                ", streamAtfViewThreshold=" + streamAtfViewThreshold +
                ", tracking=" + tracking +
                ", owner=" + owner +
                ", errorToast=" + errorToast +
                ", levelUpScreen=" + levelUpScreen +
                ", achievementScreen=" + achievementScreen +
                ", color=" + color +
                ", colorBackground=" + colorBackground +
                ", colorCancel=" + colorCancel +
                ", colorText=" + colorText +
                ", colorTextContent=" + colorTextContent +
                ", colorLink=" + colorLink +
                ", colorAccent=" + colorAccent +
                ", colorAccentSecondary=" + colorAccentSecondary +
                ", fontHeader=" + fontHeader +
                ", fontHeading1=" + fontHeading1 +
                ", fontHeading2=" + fontHeading2 +
                ", fontHeading3=" + fontHeading3 +
                ", fontHeading4=" + fontHeading4 +
                ", fontParagraph=" + fontParagraph +
                ", fontLabel1=" + fontLabel1 +
                ", fontLabel2=" + fontLabel2 +
                ", fontLabel3=" + fontLabel3 +
                ", fontLabel4=" + fontLabel4 +
                ", fontButton1=" + fontButton1 +
                ", fontButton2=" + fontButton2 +
                ", emailSupport='" + emailSupport + '\'' +
                ", helpCenterUrl='" + helpCenterUrl + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", tosUrl='" + tosUrl + '\'' +
                ", background=" + background +
                ", appStoreUrl='" + appStoreUrl + '\'' +
                ", googlePlayStoreUrl='" + googlePlayStoreUrl + '\'' +
                ", subscription=" + subscription +
                ", networkResources=" + networkResources +
                ", trackingResources=" + trackingResources +
                '}';
    }
}
