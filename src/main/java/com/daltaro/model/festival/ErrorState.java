package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * What a limited web view shows when its page fails to load; no member of it is read.
 */
public class ErrorState extends Entity {

    private static final long serialVersionUID = -1401428484019036130L;
}
