/*
 * Carries what is needed to publish one media item. That is an identifier, whether to upload a
 * file, the local file path or the remote media's id, URL and size, the caption fields, and edit
 * details such as crop, trim, filter, text tool, playback and speed. Most fields have only
 * getters. The setters cover the identifier, the upload flag, the file, the name, the GIF flag and
 * the remote media fields. A nested Speed object wraps the playback speed as a string.
 */
package com.daltaro.model;

/**
 * A photo, video or GIF to publish: the local file to upload (mediaData), or a remote media
 * (remoteUrl, remoteId and size, e.g. a GIF from the picker), with its caption and the
 * options sent along with it.
 */
public class MediaUpload extends Entity {

    private static final long serialVersionUID = -8879108355835345985L;

    private String uuid;

    /**
     * A primitive boolean, so it reads false until setShouldUploadFile is called.
     */
    private boolean shouldUploadFile;

    private String mediaData;

    private String name;

    private String description;

    /**
     * A boxed Long, so it can be null when no expiry was given, which a primitive long could not
     * express.
     */
    private Long expiresAt;

    private String playback;

    private Speed speed;

    private String parentSequenceId;

    private String parentNodeId;

    private String subCategory;

    private String streamId;

    /**
     * Access tokens and secret for sharing the post to outside services, carried along with the
     * upload and returned unchanged.
     */
    private String facebookAccessToken;

    private String twitterAccessToken;

    private String twitterAccessSecret;

    private boolean isGifStyle;

    private String mediaSource;

    private boolean didCrop;

    private boolean didTrim;

    private String filterName;

    private String textToolType;

    private String remoteId;

    private String remoteUrl;

    /**
     * These are ints, so width and height read 0 until set, and an unset size cannot be told apart
     * from a zero one.
     */
    private int remoteWidth;

    private int remoteHeight;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean getShouldUploadFile() {
        return shouldUploadFile;
    }

    public void setShouldUploadFile(boolean shouldUploadFile) {
        this.shouldUploadFile = shouldUploadFile;
    }

    public String getMediaData() {
        return mediaData;
    }

    public void setMediaData(String mediaData) {
        this.mediaData = mediaData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public String getPlayback() {
        return playback;
    }

    public Speed getSpeed() {
        return speed;
    }

    public String getParentSequenceId() {
        return parentSequenceId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public String getTwitterAccessSecret() {
        return twitterAccessSecret;
    }

    public boolean getIsGifStyle() {
        return isGifStyle;
    }

    public void setIsGifStyle(boolean isGifStyle) {
        this.isGifStyle = isGifStyle;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public boolean getDidCrop() {
        return didCrop;
    }

    public boolean getDidTrim() {
        return didTrim;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getTextToolType() {
        return textToolType;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getRemoteWidth() {
        return remoteWidth;
    }

    public void setRemoteWidth(int remoteWidth) {
        this.remoteWidth = remoteWidth;
    }

    public int getRemoteHeight() {
        return remoteHeight;
    }

    public void setRemoteHeight(int remoteHeight) {
        this.remoteHeight = remoteHeight;
    }

    /**
     * The playback speed of a video, as sent in the upload.
     */
    public static class Speed extends Entity {

        private static final long serialVersionUID = 1675202579007727770L;

        /**
         * The speed is kept as text; nothing here parses it into a number.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }
}
