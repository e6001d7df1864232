/*
 * Represents a main-stage alert read from JSON with snake_case keys: a content id, start and
 * server times as longs, an analytics key, metadata and a composer alert. Identity is defined by
 * content id: equals delegates to equalsContentId, so alerts with the same id are equal regardless
 * of timing or payload.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.ComposerAlert;
import com.daltaro.model.festival.MetaDataStageAlert;

public class MainStageAlert extends Entity {

    private static final long serialVersionUID = 3402337171076093819L;

    @JsonProperty("content_id")
    private String contentId;

    /**
     * Primitive long, so a missing "start_time" or "server_time" key leaves the value at 0.
     */
    @JsonProperty("start_time")
    private long startTime;

    @JsonProperty("server_time")
    private long serverTime;

    @JsonProperty("analytics_key")
    private String analyticsKey;

    @JsonProperty("meta_data")
    private MetaDataStageAlert metaDataStageAlert;

    @JsonProperty("composer")
    private ComposerAlert composerAlert;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setServerTime(final long serverTime) {
        this.serverTime = serverTime;
    }

    public MetaDataStageAlert getMetaDataStageAlert() {
        return metaDataStageAlert;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public void setComposerAlert(final ComposerAlert composerAlert) {
        this.composerAlert = composerAlert;
    }

    public ComposerAlert getComposerAlert() {
        return composerAlert;
    }

    /**
     * Only contentId matters: two alerts with id "a1" and different start times are equal. If
     * either id is null the result is false, so an alert with no id equals only itself, through
     * the identity check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof MainStageAlert)) {
            return false;
        }

        MainStageAlert that = (MainStageAlert) o;
        return that.getContentId() != null && this.equalsContentId(that.getContentId());
    }

    /**
     * Returns false when this alert has no id; otherwise it uses String.equals, which also returns
     * false for a null argument.
     */
    public boolean equalsContentId(final String that) {
        return (this.contentId != null) && (this.contentId.equals(that));
    }

    @Override
    public String toString() {
        return "MainStageAlert{" +
                "contentId='" + contentId + '\'' +
                ", startTime=" + startTime +
                ", serverTime=" + serverTime +
                ", analyticsKey='" + analyticsKey + '\'' +
                ", metaDataStageAlert=" + metaDataStageAlert +
                ", composerAlert=" + composerAlert +
                '}';
    }
}
