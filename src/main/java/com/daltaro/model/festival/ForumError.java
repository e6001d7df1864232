package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * An error sent by the chat socket, by its code (10, 20, 30, 40 or 50).
 */
public class ForumError extends Entity {

    private static final long serialVersionUID = -1037287101836406584L;

    private int code;

    public int getCode() {
        return code;
    }
}
