package com.daltaro.model;

import java.util.List;

/**
 * A node of a sequence; its assets hold the media (text, colour, image, video).
 */
public class Node extends Entity {

    private static final long serialVersionUID = 1176294036002193707L;

    private List<Asset> assets;

    public List<Asset> getAssets() {
        return assets;
    }
}
