package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The token that opens the chat socket.
 */
public class Token extends Entity {

    private static final long serialVersionUID = -4881169864785484008L;

    private String token;

    public String getToken() {
        return token;
    }
}
