package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The creators section of the side navigation: its title and the URL of the creator list.
 */
public class Creators extends Entity {

    private static final long serialVersionUID = -2107754604435975662L;

    private String title;

    @JsonProperty("list_url")
    private String listUrl;

    public String getTitle() {
        return title;
    }

    public String getListUrl() {
        return listUrl;
    }
}
