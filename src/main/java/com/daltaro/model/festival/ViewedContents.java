/*
 * Wraps the list that Jackson maps from the viewed_contents JSON key, keeping it exactly as set.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ViewedContents {
    @JsonProperty("viewed_contents")
    private List<ViewedContent> contents;

    public void setContents(List<ViewedContent> contents) {
        this.contents = contents;
    }

    public List<ViewedContent> getContents() {
        return contents;
    }
}
