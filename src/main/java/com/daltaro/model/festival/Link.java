package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The link of a link post: its data (the URL) and the link it loads within the app.
 */
public class Link extends Entity {

    private static final long serialVersionUID = -6277707516739905468L;

    private String data;

    private String link;

    public String getData() {
        return data;
    }

    public String getLink() {
        return link;
    }
}
