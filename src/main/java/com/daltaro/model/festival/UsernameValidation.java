package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * Whether a user name is free to take.
 */
public class UsernameValidation extends Entity {

    private static final long serialVersionUID = 6710085060915436457L;

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
