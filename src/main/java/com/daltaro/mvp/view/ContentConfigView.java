/*
 * Declares two inputs for a content view, a ContentUiConfig and the id of the upvoted content,
 * beside what ComponentAwareHandler requires.
 */
package com.daltaro.mvp.view;

import com.daltaro.mvp.config.ContentUiConfig;
import com.daltaro.model.ComponentAwareHandler;

public interface ContentConfigView extends ComponentAwareHandler
{
    void setUIConfig(ContentUiConfig contentUiConfig);

    void setUpvotedContent(String upvotedContentId);
}
