package com.daltaro.net;

import com.daltaro.AppConfig;
import com.daltaro.model.Hashtag;

import java.util.List;

/**
 * One page of the hashtags the current user follows.
 */
class SubscribedHashtagsRequest extends GetRequest<List<Hashtag>> {

    private static final String URI = "/api/hashtag/subscribed/";

    public SubscribedHashtagsRequest(int page) {
        super(Hashtag.class, true);
        setRequestUri(URI + page + "/" + AppConfig.FOLLOW_PER_PAGE);
    }
}
