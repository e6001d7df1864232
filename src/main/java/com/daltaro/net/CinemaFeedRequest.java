/*
 * GET request for viewed contents. Its URL comes from a CinemaFeedConfig template, with time
 * window, context and content id filled in by UriParser.
 */
package com.daltaro.net;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.ViewedContents;

public class CinemaFeedRequest extends GetRequest<ViewedContents> {

    private String parsedUrl;

    public CinemaFeedRequest(CinemaFeedConfig config) {
        super(ViewedContents.class, true);
        if(StringUtils.isEmpty(config.getUrl())) {
            throw new IllegalArgumentException("FestivalFeedConfig is missing URL! ensure FestivalFeedConfig.setUrl has been called");
        }

        parsedUrl = new UriParser(config.getUrl())
            .fromTime(config.getFromTime())
            .toTime(config.getToTime())
            .context(config.getContext())
            .contentId(config.getContentId())
            .parse();

        setRequestUri(parsedUrl);
    }

    /**
     * Returns the full parsed URL instead of endpoint plus URI. The request URI holds the same
     * full URL, which getAuthToken cuts down to its path.
     */
    @Override
    protected String prepareUrlString() {
        return parsedUrl;
    }
}
