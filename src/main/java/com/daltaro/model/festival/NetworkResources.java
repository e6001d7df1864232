/*
 * Holds the server endpoint addresses the client reads from a JSON configuration payload, one
 * String per endpoint, mapped by Jackson. Fields carrying @JsonProperty are read from dotted keys
 * such as account.create.URL; the rest carry no annotation and are matched by their camel-case
 * field name. Apart from purchaseURL, which setPurchaseUrl can replace, values are exposed only
 * through getters, so a key missing from the payload leaves its getter returning null.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class NetworkResources extends Entity {

    /**
     * Java serialization version stamp; changing it makes instances serialized under the old value
     * fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 5355793020886774230L;

    /**
     * The payload uses dotted lower-case keys for this group, so the annotation string is what
     * links "account.create.URL" to this field; renaming the field is harmless, changing the
     * string is not.
     */
    @JsonProperty("account.create.URL")
    private String accountCreateURL;

    @JsonProperty("account.update.URL")
    private String accountUpdateURL;

    /**
     * The field name ends in Url while the key ends in URL; the getter keeps the field's spelling,
     * so callers use getAnswerMediaCreateUrl.
     */
    @JsonProperty("answer.media.create.URL")
    private String answerMediaCreateUrl;

    @JsonProperty("answer.text.create.URL")
    private String answerTextCreateUrl;

    /**
     * Unannotated, so the payload key is the camel-case name authURL itself; renaming this field
     * or its getter changes the key Jackson expects.
     */
    private String authURL;

    private String contentDeleteURL;

    private String contentFetchURL;

    private String contentFlagURL;

    private String contentUnupvoteURL;

    private String contentUpvoteURL;

    @JsonProperty("creator.answer.create.URL")
    private String creatorAnswerCreateUrl;

    @JsonProperty("end.vip.event.URL")
    private String endVipEventUrl;

    @JsonProperty("hashtag.search.URL")
    private String hashtagSearchURL;

    @JsonProperty("hashtag.stream.URL")
    private String hashtagStreamURL;

    /**
     * The key spells inapp in lower case while the field uses inApp; only the annotation string
     * has to match the payload.
     */
    @JsonProperty("inapp.sku.URL")
    private String inAppSkuURL;

    private String mainFeedURL;

    private String mediaCreationURL;

    @JsonProperty("notification.list.URL")
    private String notificationListURL;

    @JsonProperty("notification.mark.all.read.URL")
    private String notificationMarkAllReadURL;

    @JsonProperty("notification.unread.count.URL")
    private String notificationUnreadCountURL;

    /**
     * The one endpoint with a mutator, setPurchaseUrl, so its value can be swapped after the
     * object has been filled.
     */
    private String purchaseURL;

    @JsonProperty("question.text.create.URL")
    private String questionTextCreateUrl;

    /**
     * socketURL and the other unannotated fields below follow the same rule as authURL: the JSON
     * key must equal the field name exactly, including the case of the URL suffix.
     */
    private String socketURL;

    @JsonProperty("sticker.creation.URL")
    private String stickerCreationUrl;

    private String streamURL;

    /**
     * Separate from textCreationUrl below: the two names differ only in the case of the suffix,
     * each is filled from its own key and has its own getter, so reading one never yields the
     * other's value.
     */
    private String textCreationURL;

    private String textCreationUrl;

    private String trendingHashtagsURL;

    private String userBlockURL;

    private String userInfoURL;

    private String userUnblockURL;

    private String userUnupvoteURL;

    private String userUpvoteURL;

    @JsonProperty("username.validity.URL")
    private String usernameValidityURL;

    @JsonProperty("vip.registration.purchase.products.URL")
    private String vipRegistrationPurchaseProductsUrl;

    /**
     * Getters return the stored string unchanged with no default or fallback, so callers must
     * handle null for any endpoint the payload did not supply.
     */
    public String getAccountCreateURL() {
        return accountCreateURL;
    }

    public String getAccountUpdateURL() {
        return accountUpdateURL;
    }

    public String getAnswerMediaCreateUrl() {
        return answerMediaCreateUrl;
    }

    public String getAnswerTextCreateUrl() {
        return answerTextCreateUrl;
    }

    public String getAuthURL() {
        return authURL;
    }

    public String getContentDeleteURL() {
        return contentDeleteURL;
    }

    public String getContentFetchURL() {
        return contentFetchURL;
    }

    public String getContentFlagURL() {
        return contentFlagURL;
    }

    public String getContentUnupvoteURL() {
        return contentUnupvoteURL;
    }

    public String getContentUpvoteURL() {
        return contentUpvoteURL;
    }

    public String getCreatorAnswerCreateUrl() {
        return creatorAnswerCreateUrl;
    }

    public String getEndVipEventUrl() {
        return endVipEventUrl;
    }

    public String getHashtagSearchURL() {
        return hashtagSearchURL;
    }

    public String getHashtagStreamURL() {
        return hashtagStreamURL;
    }

    public String getInAppSkuURL() {
        return inAppSkuURL;
    }

    public String getMainFeedURL() {
        return mainFeedURL;
    }

    public String getMediaCreationURL() {
        return mediaCreationURL;
    }

    public String getNotificationListURL() {
        return notificationListURL;
    }

    public String getNotificationMarkAllReadURL() {
        return notificationMarkAllReadURL;
    }

    public String getNotificationUnreadCountURL() {
        return notificationUnreadCountURL;
    }

    public String getPurchaseURL() {
        return purchaseURL;
    }

    public String getQuestionTextCreateUrl() {
        return questionTextCreateUrl;
    }

    public String getSocketURL() {
        return socketURL;
    }

    public String getStickerCreationUrl() {
        return stickerCreationUrl;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public String getTextCreationURL() {
        return textCreationURL;
    }

    public String getTextCreationUrl() {
        return textCreationUrl;
    }

    public String getTrendingHashtagsURL() {
        return trendingHashtagsURL;
    }

    public String getUserBlockURL() {
        return userBlockURL;
    }

    public String getUserInfoURL() {
        return userInfoURL;
    }

    public String getUserUnblockURL() {
        return userUnblockURL;
    }

    public String getUserUnupvoteURL() {
        return userUnupvoteURL;
    }

    public String getUserUpvoteURL() {
        return userUpvoteURL;
    }

    public String getUsernameValidityURL() {
        return usernameValidityURL;
    }

    public String getVipRegistrationPurchaseProductsUrl() {
        return vipRegistrationPurchaseProductsUrl;
    }

    /**
     * Replaces purchaseURL, overriding whatever value came from the payload; the method is spelled
     * Url while the matching getter is getPurchaseURL.
     */
    public void setPurchaseUrl(final String purchaseURL) {
        this.purchaseURL = purchaseURL;
    }

    @Override
    public String toString() {
        // Prints every endpoint field in declaration order as name='value'; a null field prints as
        // 'null' inside the quotes, e.g. authURL='null', so an absent key and the literal string
        // null look the same in logs.
        return "NetworkResources{"
                + "accountCreateURL='" + accountCreateURL + '\''
                + ", accountUpdateURL='" + accountUpdateURL + '\''
                + ", answerMediaCreateUrl='" + answerMediaCreateUrl + '\''
                + ", answerTextCreateUrl='" + answerTextCreateUrl + '\''
                + ", authURL='" + authURL + '\''
                + ", contentDeleteURL='" + contentDeleteURL + '\''
                + ", contentFetchURL='" + contentFetchURL + '\''
                + ", contentFlagURL='" + contentFlagURL + '\''
                + ", contentUnupvoteURL='" + contentUnupvoteURL + '\''
                + ", contentUpvoteURL='" + contentUpvoteURL + '\''
                + ", creatorAnswerCreateUrl='" + creatorAnswerCreateUrl + '\''
                + ", endVipEventUrl='" + endVipEventUrl + '\''
                + ", hashtagSearchURL='" + hashtagSearchURL + '\''
                + ", hashtagStreamURL='" + hashtagStreamURL + '\''
                + ", inAppSkuURL='" + inAppSkuURL + '\''
                + ", mainFeedURL='" + mainFeedURL + '\''
                + ", mediaCreationURL='" + mediaCreationURL + '\''
                + ", notificationListURL='" + notificationListURL + '\''
                + ", notificationMarkAllReadURL='" + notificationMarkAllReadURL + '\''
                + ", notificationUnreadCountURL='" + notificationUnreadCountURL + '\''
                + ", purchaseURL='" + purchaseURL + '\''
                + ", questionTextCreateUrl='" + questionTextCreateUrl + '\''
                + ", socketURL='" + socketURL + '\''
                + ", stickerCreationUrl='" + stickerCreationUrl + '\''
                + ", streamURL='" + streamURL + '\''
                + ", textCreationURL='" + textCreationURL + '\''
                + ", textCreationUrl='" + textCreationUrl + '\''
                + ", trendingHashtagsURL='" + trendingHashtagsURL + '\''
                + ", userBlockURL='" + userBlockURL + '\''
                + ", userInfoURL='" + userInfoURL + '\''
                + ", userUnblockURL='" + userUnblockURL + '\''
                + ", userUnupvoteURL='" + userUnupvoteURL + '\''
                + ", userUpvoteURL='" + userUpvoteURL + '\''
                + ", usernameValidityURL='" + usernameValidityURL + '\''
                + ", vipRegistrationPurchaseProductsUrl='" + vipRegistrationPurchaseProductsUrl + '\''
                + '}';
    }
}
