/*
 * Bundles the values for staging a media item: a numeric stage type, content and preview URLs, a
 * caption, and optionally a stage URL or a map of user tags. Every constructor delegates to the
 * four-argument one, so the first four values are always assigned; only url has a setter.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

import java.util.Map;

public class StageMedia extends Entity {

    private static final long serialVersionUID = 4881134490781206967L;

    private String captionText;

    private String mediaPreviewUrl;

    private int stageType;

    private String stageUrl;

    private String url;

    private Map<String, String> userTags;

    public StageMedia(int stageType, String url, String mediaPreviewUrl, String captionText) {
        this.stageType = stageType;
        this.url = url;
        this.mediaPreviewUrl = mediaPreviewUrl;
        this.captionText = captionText;
    }

    public StageMedia(int stageType, String url, String mediaPreviewUrl, String captionText, String stageUrl) {
        this(stageType, url, mediaPreviewUrl, captionText);
        this.stageUrl = stageUrl;
    }

    /**
     * A literal null as the fifth argument is ambiguous between this and the String overload and
     * does not compile without a cast. stageUrl stays null here, and tags is stored by reference,
     * not copied.
     */
    public StageMedia(int type, String url, String previewImageUrl, String questionTextCaption, Map<String, String> tags) {
        this(type, url, previewImageUrl, questionTextCaption);
        userTags = tags;
    }

    public String getCaptionText() {
        return captionText;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public int getStageType() {
        return stageType;
    }

    public String getStageUrl() {
        return stageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getUserTags() {
        return userTags;
    }

    @Override
    public String toString() {
        return "StageMedia{"
                + "captionText='" + captionText + '\''
                + ", mediaPreviewUrl='" + mediaPreviewUrl + '\''
                + ", stageType=" + stageType
                + ", stageUrl='" + stageUrl + '\''
                + ", url='" + url + '\''
                + ", userTags=" + userTags
                + '}';
    }
}
