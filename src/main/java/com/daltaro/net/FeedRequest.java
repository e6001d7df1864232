package com.daltaro.net;

import com.daltaro.AppConfig;
import com.daltaro.model.Feed;

/**
 * One page of a stream, from the stream's URL.
 */
class FeedRequest extends TemplateUrlGetRequest<Feed> {

    public FeedRequest(String url, int page) {
        super(Feed.class, true, new UriParser(url)
                .pageNum(page)
                .itemsPerPage(AppConfig.SEQUENCE_PER_PAGE)
                .parse());
    }
}
