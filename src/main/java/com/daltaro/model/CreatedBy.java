package com.daltaro.model;

/**
 * The user a notification comes from.
 */
public class CreatedBy extends com.daltaro.model.festival.User {

    private static final long serialVersionUID = 124483114390502086L;
}
