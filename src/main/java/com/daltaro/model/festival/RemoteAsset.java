/*
 * Describes content hosted by an external service: a source tag, the service's own id for the item
 * and its content URL, the latter two read from the snake-case JSON keys external_id and
 * remote_content_url. All three fields are plain mutable values with getters and setters.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemoteAsset extends Entity {

    public static final String REMOTE_SOURCE_GIPHY = "giphy";

    public static final String REMOTE_SOURCE_OPTIMISTIC = "optimistic";

    public static final String REMOTE_SOURCE_YOUTUBE = "youtube";

    private static final long serialVersionUID = 7221344570877324093L;

    @JsonProperty("external_id")
    private String externalId;

    @JsonProperty("remote_content_url")
    private String externalSourceUrl;

    /**
     * Package-private and unannotated, so code in the same package can write it directly without
     * going through setSource.
     */
    String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setExternalSourceUrl(String externalSourceUrl) {
        this.externalSourceUrl = externalSourceUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalSourceUrl() {
        return externalSourceUrl;
    }

    @Override
    public String toString() {
        return "RemoteAsset{"
                + "source='" + source + '\''
                + ", externalId='" + externalId + '\''
                + ", externalSourceUrl='" + externalSourceUrl + '\''
                + '}';
    }

    /**
     * SOURCE retention means the compiler discards this marker; it serves only source-level
     * tooling and leaves nothing in bytecode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteSource {

    }
}
