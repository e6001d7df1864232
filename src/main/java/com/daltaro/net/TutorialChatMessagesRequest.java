package com.daltaro.net;

import com.daltaro.model.festival.ViewedContents;

/**
 * The tutorial's chat messages, from a template URL.
 */
class TutorialChatMessagesRequest extends TemplateUrlGetRequest<ViewedContents> {

    public TutorialChatMessagesRequest(String url) {
        super(ViewedContents.class, true, new UriParser(url).parse());
    }
}
