package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The creator that owns the app.
 */
public class Owner extends Entity {

    private static final long serialVersionUID = -2990386446193232582L;

    private String name;

    @JsonProperty("profile_image")
    private String profileImage;

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * The placeholder in template texts that ComponentFacade.replaceOwnerName replaces with the
     * owner's name.
     */
    public static final String CREATOR = "%%CREATOR%%";
}
