package com.daltaro.net;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.ContentReferences;

/**
 * A user's posts for the profile screen, between two times, from the profile screen's stream URL.
 */
class RelatedContentForUserRequest extends TemplateUrlGetRequest<ContentReferences> {

    public RelatedContentForUserRequest(RelatedContentRequestConfig config) {
        super(ContentReferences.class, true, new UriParser(ComponentFacade.getRelatedContentForUserUrl())
                .userId(config.getUserId())
                .context(config.getContext())
                .fromTime(config.getFromTime())
                .toTime(config.getToTime())
                .parse());
    }
}
