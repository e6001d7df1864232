package com.daltaro.model;

/**
 * The image of a post: its data (URL) and type.
 */
public class Image extends Entity {

    private static final long serialVersionUID = -837347303965301067L;

    private String data;

    private String type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
