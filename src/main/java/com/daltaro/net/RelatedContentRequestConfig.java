/*
 * Immutable settings for one fetch of a user's related content, made with the nested builder. Each
 * builder setter stores one value and returns the builder for chaining, and build copies all five
 * values into final fields. Nothing is checked, so unset strings stay null and unset times stay 0.
 */
package com.daltaro.net;

import com.daltaro.model.festival.ContentReferences;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Settings for RelatedContentForUserRequest: whose content, in which feed context, between which
 * times, and the callback that receives it. Built with UserRequestBuilder.
 */
public class RelatedContentRequestConfig {

    /**
     * Carried with the settings for whoever runs the request. RelatedContentForUserRequest itself
     * reads only the user id, the context and the times.
     */
    private final ResponseCallback<ContentReferences> callback;
    private final String userId;
    private final String context;
    private final long fromTime;
    private final long toTime;

    /**
     * Private, so build is the only way to make a config, and later changes to the builder don't
     * reach a config already built.
     */
    private RelatedContentRequestConfig(UserRequestBuilder builder) {
        callback = builder.callback;
        userId = builder.userId;
        context = builder.context;
        fromTime = builder.fromTime;
        toTime = builder.toTime;
    }

    public ResponseCallback<ContentReferences> getCallback() {
        return callback;
    }

    public String getUserId() {
        return userId;
    }

    public String getContext() {
        return context;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public static class UserRequestBuilder {

        private ResponseCallback<ContentReferences> callback;
        private String userId;
        private String context;
        private long fromTime;
        private long toTime;

        public UserRequestBuilder callback(ResponseCallback<ContentReferences> callback) {
            this.callback = callback;
            return this;
        }

        public UserRequestBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserRequestBuilder context(String context) {
            this.context = context;
            return this;
        }

        public UserRequestBuilder fromTime(long fromTime) {
            this.fromTime = fromTime;
            return this;
        }

        public UserRequestBuilder toTime(long toTime) {
            this.toTime = toTime;
            return this;
        }

        public RelatedContentRequestConfig build() {
            return new RelatedContentRequestConfig(this);
        }
    }
}
