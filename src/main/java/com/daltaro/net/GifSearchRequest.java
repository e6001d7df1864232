package com.daltaro.net;

import com.daltaro.StringUtils;
import com.daltaro.model.GifImage;

import java.util.List;

/**
 * One page of GIFs matching a search term.
 */
class GifSearchRequest extends GetRequest<List<GifImage>> {

    private static final String URI = "/api/gif/search";
    private final String query;

    public GifSearchRequest(String query, int page) {
        super(GifImage.class, true);
        setRequestUri(URI);
        // Only the path is signed; the search goes in the query string.
        this.query = "?query=" + StringUtils.urlEncode(query) + "&page=" + page;
    }

    @Override
    protected String prepareUrlString() {
        return super.prepareUrlString() + query;
    }
}
