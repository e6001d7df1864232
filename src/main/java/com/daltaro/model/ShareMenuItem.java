package com.daltaro.model;

/**
 * An entry of a publish screen's share menu; no member of it is read.
 */
public class ShareMenuItem extends Entity {

    private static final long serialVersionUID = 8832789361187828908L;
}
