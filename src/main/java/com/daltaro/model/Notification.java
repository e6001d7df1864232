package com.daltaro.model;

import com.daltaro.model.festival.User;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A notification: subject, creation time, the user it comes from and the deep link it opens.
 */
public class Notification extends Entity {

    private static final long serialVersionUID = 590774213869868487L;

    private String subject;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("created_by")
    private CreatedBy createdBy;

    @JsonProperty("deep_link")
    private String deepLink;

    public String getSubject() {
        return subject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
