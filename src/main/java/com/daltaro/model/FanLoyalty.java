package com.daltaro.model;

/**
 * A user's fan level and the progress (0-100) towards the next one.
 */
public class FanLoyalty extends Entity {

    private static final long serialVersionUID = -9035026923435870330L;

    private int level;

    private int progress;

    private String tier;

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public String getTier() {
        return tier;
    }
}
