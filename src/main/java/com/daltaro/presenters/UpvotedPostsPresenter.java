/*
 * Configures the upvoted-posts screen from the component config and builds its fetch request.
 */
package com.daltaro.presenters;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.mvp.view.ContentConfigView;
import com.daltaro.mvp.config.ContentUiConfig;
import com.daltaro.utils.EventBus;

public class UpvotedPostsPresenter {

    private ContentConfigView view;
    Screen.UpvotedPostsScreen upvotedPostsScreen;


    public UpvotedPostsPresenter(ContentConfigView view) {
        this.view = view;
        this.upvotedPostsScreen = ComponentFacade.getUpvotedPostsScreen();
    }

    public void start() {
        // With no upvoted-posts screen configured, start leaves the view untouched.
        if (upvotedPostsScreen != null) {
            view.setUIConfig(new ContentUiConfig(upvotedPostsScreen));
            view.setUpvotedContent(upvotedPostsScreen.getUpvotedPostsUrl());
        }
    }

    public void fetchUpvotedPosts(EventBus.EventListener listener, String upvotedPostsUrl) {
        EventBus.EventData data = new EventBus.EventData();
        data.setName(upvotedPostsUrl).setEnabled(true).setTag(null);
        // The request goes straight to the given listener with id 0, not through EventBus; it
        // carries the URL as name, enabled set to true and no tag.
        listener.onEvent(0, data);
    }
}
