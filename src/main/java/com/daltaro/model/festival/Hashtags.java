/*
 * Holds the hashtags array of a response; the list stays null when the JSON lacks that key.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Hashtag;

import java.util.List;

/**
 * A list of hashtags (trending, search results).
 */
public class Hashtags extends Entity {

    private static final long serialVersionUID = -4886621261909794403L;

    private List<Hashtag> hashtags;

    public List<Hashtag> getHashtags() {
        return hashtags;
    }
}
