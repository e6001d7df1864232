package com.daltaro.model;

/**
 * The transport a forum screen uses for its chat, by name (e.g. "webSocket.networkLayer").
 */
public class NetworkLayerSource extends Entity {

    private static final long serialVersionUID = -5770330396749145394L;

    private String name;

    public String getName() {
        return name;
    }
}
