package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * An id with its tracking (the native store dialog of the VIP paygate); no member of it is read.
 */
public class IdTrackingPair extends Entity {

    private static final long serialVersionUID = -604306239253572085L;
}
