package com.daltaro.net;

import com.daltaro.model.festival.ViewedContent;

/**
 * Shows a post in the feed right away, before the server has confirmed it.
 */
public interface OptimistPostCallback {
    void optimisticallyPostToFeed(ViewedContent viewedContent);
}
