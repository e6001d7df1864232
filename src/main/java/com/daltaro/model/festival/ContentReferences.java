package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A page of references to contents (related content of a profile).
 */
public class ContentReferences extends Entity {

    private static final long serialVersionUID = -7522183173190080547L;

    @JsonProperty("content_references")
    private List<ContentReference> contentReferences;

    public List<ContentReference> getContentReferences() {
        return contentReferences;
    }
}
