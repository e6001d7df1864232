package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.PreviewAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: the User, with the token that signs the requests, the linked accounts, and
 * whether the account was just created.
 */
public class UserLogin extends User {

    private static final long serialVersionUID = -7772266894537474817L;

    private String token;

    private List<String> accounts;

    @JsonProperty("new_user")
    private boolean newUser;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }

    /**
     * @return whether the account was created by this sign-in, so its profile is still to be set up
     */
    public boolean isNewUser() {
        return newUser;
    }

    /**
     * @return whether the login can sign requests: it has an id and a token
     */
    public boolean isComplete() {
        return !StringUtils.isEmpty(getId()) && !StringUtils.isEmpty(token);
    }

    /**
     * Sets the avatar from the URL of a single image.
     */
    public void setProfileImage(String imageUrl) {
        setPreview(imageUrl == null ? null : initializePreview(imageUrl));
    }

    /**
     * Sets the avatar from the image renditions of a legacy preview.
     */
    public void setPreview(com.daltaro.model.Preview legacyPreview) {
        List<Asset> assets = new ArrayList<>();
        for (PreviewAsset previewAsset : legacyPreview.getAssets()) {
            Asset asset = new Asset();
            asset.setImageUrl(previewAsset.getImageUrl());
            asset.setType(previewAsset.getType());
            asset.setWidth(previewAsset.getWidth());
            asset.setHeight(previewAsset.getHeight());
            assets.add(asset);
        }
        Media media = new Media();
        media.setAssets(assets);
        setPreview(new Preview.Builder().media(media).build());
    }
}
