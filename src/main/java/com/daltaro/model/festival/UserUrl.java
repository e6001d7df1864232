package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The URL of a link preview; no member of it is read.
 */
public class UserUrl extends Entity {

    private static final long serialVersionUID = -3845273975900173293L;
}
