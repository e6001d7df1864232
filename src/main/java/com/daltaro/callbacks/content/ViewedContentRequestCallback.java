package com.daltaro.callbacks.content;

import com.daltaro.model.festival.ViewedContent;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.ViewedContentLoader;

/**
 * Hands a fetched ViewedContent to its loader, with the screen and feed it was asked for; a failed
 * fetch is shown as no content, like a missing reference.
 */
public class ViewedContentRequestCallback implements ResponseCallback<ViewedContent> {

    private final ViewedContentLoader loader;
    private final String fromScreen;
    private final String feed;

    public ViewedContentRequestCallback(ViewedContentLoader loader, String fromScreen, String feed) {
        this.loader = loader;
        this.fromScreen = fromScreen;
        this.feed = feed;
    }

    @Override
    public void onSuccess(ViewedContent viewedContent) {
        loader.showContent(viewedContent, fromScreen, feed);
    }

    @Override
    public void onFailure(ApiException exception) {
        loader.showContent(null, fromScreen, feed);
    }
}
