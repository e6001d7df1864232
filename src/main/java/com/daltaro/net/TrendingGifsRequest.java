/*
 * Fetches trending GIFs from a fixed path, one page at a time.
 */
package com.daltaro.net;

import com.daltaro.model.GifImage;

import java.util.List;

/**
 * One page of trending GIFs.
 */
class TrendingGifsRequest extends GetRequest<List<GifImage>> {

    private static final String URI = "/api/gif/trending";
    private final int page;

    public TrendingGifsRequest(int page) {
        super(GifImage.class, true);
        setRequestUri(URI);
        this.page = page;
    }

    @Override
    protected String prepareUrlString() {
        // For page 2 this adds ?page=2 after the URL the base builds from the path set in the
        // constructor.
        return super.prepareUrlString() + "?page=" + page;
    }
}
