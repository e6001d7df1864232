package com.daltaro.net;

import com.daltaro.model.festival.ViewedContent;

/**
 * One piece of content as the current user sees it, from the contentFetchURL template.
 */
class ViewedContentRequest extends TemplateUrlGetRequest<ViewedContent> {

    private ViewedContentRequest(String url) {
        super(ViewedContent.class, true, url);
    }

    public static ViewedContentRequest getContentFetchRequest(String url, String userId, String contentId) {
        return new ViewedContentRequest(new UriParser(url).userId(userId).contentId(contentId).parse());
    }

    /**
     * For a URL whose placeholders are already filled.
     */
    public static ViewedContentRequest getContentFetchRequest(String url) {
        return new ViewedContentRequest(new UriParser(url).parse());
    }
}
