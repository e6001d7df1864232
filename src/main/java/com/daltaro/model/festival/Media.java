/*
 * Holds a Preview's image renditions; its Builder collects them one at a time, and only build()
 * validates the result.
 */
package com.daltaro.model.festival;

import com.daltaro.StringUtils;
import com.daltaro.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The media of a Preview: its image renditions.
 */
public class Media extends Entity {

    private static final long serialVersionUID = 4027172126639349622L;

    private List<Asset> assets;

    public Media() {
    }

    private Media(Builder builder) {
        // The builder's list is stored, not copied, so assets added to the Builder after build()
        // also appear in the built Media.
        assets = builder.assets;
    }

    /**
     * Package-private; FestivalComponentFacade.getAssets(Media) exposes it and returns null for a
     * null Media.
     */
    List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public static class Builder extends FestivalBuilder<Media> {

        private List<Asset> assets = new ArrayList<>();

        public Builder asset(Asset asset) {
            assets.add(asset);
            return this;
        }

        @Override
        public Media build() {
            return StringUtils.validate(new Media(this));
        }

        @Override
        public Media buildWithoutValidation() {
            return new Media(this);
        }

        @Override
        public Media emptyBuild() {
            return new Media();
        }
    }
}
