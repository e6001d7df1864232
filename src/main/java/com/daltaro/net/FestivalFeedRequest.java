/*
 * Fills the config's template URL with its from and to times and item count once, in the
 * constructor; that one string serves as the request URI and as the URL the GET sends.
 */
package com.daltaro.net;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.ViewedContents;

/**
 * Page of a chat or forum feed between two times, from the feed's template URL.
 */
public class FestivalFeedRequest extends GetRequest<ViewedContents> {

    private String parsedUrl;

    public FestivalFeedRequest(FestivalFeedConfig config) {
        super(ViewedContents.class, true);
        // Failing here, before parsing, stops a config without setUrl at construction.
        if (StringUtils.isEmpty(config.getUrl())) {
            throw new IllegalArgumentException("FestivalFeedConfig is missing URL! ensure FestivalFeedConfig.setUrl has been called");
        }

        parsedUrl = new UriParser(config.getUrl())
            .fromTime(config.getFromTime())
            .toTime(config.getToTime())
            .size(config.getSize())
            .parse();

        setRequestUri(parsedUrl);
    }

    @Override
    protected String prepareUrlString() {
        return parsedUrl;
    }
}
