package com.daltaro.net;

import com.daltaro.model.festival.Hashtags;

/**
 * Hashtags matching a search term, from the "hashtag.search.URL" template with %%HASHTAG%%.
 */
class SearchHashtagsRequest extends TemplateUrlGetRequest<Hashtags> {

    public SearchHashtagsRequest(String url, String query) {
        super(Hashtags.class, true, new UriParser(url).hashtag(query).parse());
    }
}
