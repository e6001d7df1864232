/*
 * Holds, for each tracking event, the list of strings the server sends for it. Jackson fills the
 * lists from JSON keys named in @JsonProperty or, where none is given, from the getter names. A
 * key missing from the JSON leaves its list null, so callers must check for null before iterating.
 * A few lists also have setters so code can fill them without JSON, and toString prints every list
 * for logging.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Tracking extends Entity
{
    private static final long serialVersionUID = -7105830877524149214L;

    /**
     * Source-retention marker that the compiler drops, so it has no runtime or reflection effect;
     * the three string constants below sit next to it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserType
    {
    }

    public static final String CREATOR = "creator";
    public static final String CURRENT_USER = "current_user";
    public static final String OTHER_USER = "other_user";

    /**
     * Annotated names are the exact JSON keys, dots and hyphens included, so a key such as
     * "hashtag.feed.view" is matched literally as one key, not as a nested path.
     */
    @JsonProperty("button_tap") private List<String> buttonTap;
    @JsonProperty("button_tap_cancel") private List<String> buttonTapCancel;
    /**
     * Read from the JSON key "view" but exposed through getComponentViewTrackingUrls, while
     * getView returns the separate view field.
     */
    @JsonProperty("view") private List<String> componentViewTrackingUrls;
    /**
     * Unannotated fields take the key spelled like their getter's property, for example "error"
     * through getError and "init" through getInit.
     */
    private List<String> error;
    @JsonProperty("hashtag.feed.view") private List<String> hashtagFeedView;
    private List<String> init;
    private List<String> install;
    @JsonProperty("register_button_tap") private List<String> registerButtonTap;
    @JsonProperty("registration_end") private List<String> registrationEnd;
    private List<String> start;
    private List<String> stop;
    @JsonProperty("subscription.receipt.received.from.backend") private List<String> subscriptionReceiptReceivedFromBackend;
    @JsonProperty("subscription.receipt.received.from.store") private List<String> subscriptionReceiptReceivedFromStore;
    @JsonProperty("subscription.send.receipt.to.backend") private List<String> subscriptionSendReceiptToBackend;
    @JsonProperty("subscription.send.user.to.store") private List<String> subscriptionSendUserToStore;
    /**
     * The four view-progress lists have no getter, so within this class they show only in
     * toString.
     */
    @JsonProperty("view-50-complete") private List<String> viewFiftyPercentComplete;
    @JsonProperty("view-100-complete") private List<String> viewOneHundredPercentComplete;
    @JsonProperty("view-75-complete") private List<String> viewSeventyFivePercentComplete;
    @JsonProperty("view-25-complete") private List<String> viewTwentyFivePercentComplete;
    @JsonProperty("vip.pill.button.tap") private List<String> vipPillButtonTap;
    @JsonProperty("cell_view") private List<String> cellView;
    @JsonProperty("cell_click") private List<String> cellClick;
    @JsonProperty("cell_load") private List<String> cellLoad;
    private List<String> share;
    @JsonProperty("view_start") private List<String> viewStart;
    @JsonProperty("view_stop") private List<String> viewStop;
    private List<String> view;

    /**
     * Getters hand back the held list itself, so a change made by one caller is seen by every
     * other holder of this Tracking.
     */
    public List<String> getButtonTap()
    {
        return buttonTap;
    }

    public List<String> getButtonTapCancel()
    {
        return buttonTapCancel;
    }

    public List<String> getComponentViewTrackingUrls() {
        return componentViewTrackingUrls;
    }

    public List<String> getError()
    {
        return error;
    }

    public List<String> getHashtagFeedView()
    {
        return hashtagFeedView;
    }

    public List<String> getInit()
    {
        return init;
    }

    /**
     * Setters exist only for init, install and start, and each stores the given list reference
     * unchanged.
     */
    public void setInit(List<String> init)
    {
        this.init = init;
    }

    public List<String> getInstall()
    {
        return install;
    }

    public void setInstall(List<String> install)
    {
        this.install = install;
    }

    public List<String> getRegisterButtonTap()
    {
        return registerButtonTap;
    }

    public List<String> getRegistrationEnd()
    {
        return registrationEnd;
    }

    public List<String> getStart()
    {
        return start;
    }

    public void setStart(List<String> start)
    {
        this.start = start;
    }

    public List<String> getStop()
    {
        return stop;
    }

    public List<String> getSubscriptionReceiptReceivedFromBackend()
    {
        return subscriptionReceiptReceivedFromBackend;
    }

    public List<String> getSubscriptionReceiptReceivedFromStore()
    {
        return subscriptionReceiptReceivedFromStore;
    }

    public List<String> getSubscriptionSendReceiptToBackend()
    {
        return subscriptionSendReceiptToBackend;
    }

    public List<String> getSubscriptionSendUserToStore()
    {
        return subscriptionSendUserToStore;
    }

    public List<String> getVipPillButtonTap()
    {
        return vipPillButtonTap;
    }

    public List<String> getShare() {
        return share;
    }

    public List<String> getView() {
        return view;
    }
    public List<String> getViewStart() {
        return viewStart;
    }
    public List<String> getViewStop() {
        return viewStop;
    }

    public List<String> getCellView()
    {
        return cellView;
    }

    public List<String> getCellClick()
    {
        return cellClick;
    }

    public List<String> getCellLoad()
    {
        return cellLoad;
    }

    @Override
    public String toString()
    {
        // Concatenates every list in declaration order, and a null list prints as "null"; a new
        // field shows up in logs only if it is added here by hand.
        return "Tracking{"
                + "buttonTap=" + buttonTap
                + ", buttonTapCancel=" + buttonTapCancel
                + ", componentViewTrackingUrls=" + componentViewTrackingUrls
                + ", error=" + error
                + ", hashtagFeedView=" + hashtagFeedView
                + ", init=" + init
                + ", install=" + install
                + ", registerButtonTap=" + registerButtonTap
                + ", registrationEnd=" + registrationEnd
                + ", start=" + start
                + ", stop=" + stop
                + ", subscriptionReceiptReceivedFromBackend=" + subscriptionReceiptReceivedFromBackend
                + ", subscriptionReceiptReceivedFromStore=" + subscriptionReceiptReceivedFromStore
                + ", subscriptionSendReceiptToBackend=" + subscriptionSendReceiptToBackend
                + ", subscriptionSendUserToStore=" + subscriptionSendUserToStore
                + ", viewFiftyPercentComplete=" + viewFiftyPercentComplete
                + ", viewOneHundredPercentComplete=" + viewOneHundredPercentComplete
                + ", viewSeventyFivePercentComplete=" + viewSeventyFivePercentComplete
                + ", viewTwentyFivePercentComplete=" + viewTwentyFivePercentComplete
                + ", vipPillButtonTap=" + vipPillButtonTap
                + ", cellView="+cellView
                + ", cellClick="+cellClick
                + ", cellLoad="+cellLoad
                + ", share="+share
                + ", viewStart="+viewStart
                + ", viewStop="+viewStop
                + ", view="+view
                + '}';
    }
}
