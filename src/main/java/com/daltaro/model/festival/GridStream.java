package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The grid stream of the scaffold; no member of it is read.
 */
public class GridStream extends Entity {

    private static final long serialVersionUID = -7779868008534154556L;
}
