package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Tracking;

/**
 * An item of the composer's menu (e.g. "STICKERTRAY"), with its tracking.
 */
public class ComposerItem extends Entity {

    private static final long serialVersionUID = 7583492047493265792L;

    private String title;

    private Tracking tracking;

    public String getTitle() {
        return title;
    }

    public Tracking getTracking() {
        return tracking;
    }
}
