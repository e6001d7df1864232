/*
 * Holds a text post's body, which has a setter as well as a getter, so it can change after
 * parsing.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The text of a text post.
 */
public class Text extends Entity {

    private static final long serialVersionUID = 5834125911853151101L;

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
