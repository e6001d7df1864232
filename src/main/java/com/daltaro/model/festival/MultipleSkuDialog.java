package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The dialog of the VIP paygate that offers several products; no member of it is read.
 */
public class MultipleSkuDialog extends Entity {

    private static final long serialVersionUID = 397278400262048532L;
}
