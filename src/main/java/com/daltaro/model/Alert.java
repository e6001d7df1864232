package com.daltaro.model;

/**
 * An alert that comes with an API response (level up, achievement); it is acknowledged once shown.
 */
public class Alert extends Entity {

    private static final long serialVersionUID = -167905516477501043L;

    private String id;

    private String type;

    private AlertParams params;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public AlertParams getParams() {
        return params;
    }
}
