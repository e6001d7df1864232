/*
 * Fills the config's template URL with its start index and page size once, in the constructor;
 * that one string serves as the request URI and as the URL the GET sends.
 */
package com.daltaro.net;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.ViewedContents;

/**
 * Page of a content room's feed by item index, from the room's indexed stream URL.
 */
public class ContentFeedRequest extends GetRequest<ViewedContents> {

    private String parsedUrl;

    public ContentFeedRequest(ContentFeedConfig config) {
        super(ViewedContents.class, true);
        // Failing here, before parsing, stops a config without setUrl at construction.
        if (StringUtils.isEmpty(config.getUrl())) {
            throw new IllegalArgumentException("ContentFeedConfig is missing URL! ensure ContentFeedConfig.setUrl has been called");
        }

        parsedUrl = new UriParser(config.getUrl())
            .fromIndex(config.getFromIndex())
            .size(config.getSize())
            .parse();

        setRequestUri(parsedUrl);
    }

    @Override
    protected String prepareUrlString() {
        return parsedUrl;
    }
}
