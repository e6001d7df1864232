/*
 * Screen listing the posts the user upvoted, shown inside an embedded forum chat fragment.
 * createPage inflates the layout, finds the toolbar and fragment, then creates and starts an
 * UpvotedPostsPresenter with this activity as its ContentConfigView. The presenter reports back
 * through setUIConfig, which styles the toolbar and background. It also calls setUpvotedContent,
 * which hands the fragment's feed presenter and a content id to fetchUpvotedPosts.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.creator.wassabiproductions.R;
import com.daltaro.fragments.ForumChatFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Scaffold;
import com.daltaro.mvp.config.ContentUiConfig;
import com.daltaro.presenters.ForumFeedPresenter;
import com.daltaro.presenters.UpvotedPostsPresenter;
import com.daltaro.mvp.view.ContentConfigView;

public class BumpedPostsActivity extends BaseActivity implements ContentConfigView {
    private ForumChatFragment forumChatFragment;
    private View rootView;
    private Toolbar toolbar;
    private UpvotedPostsPresenter likedPostsPresenter;

    @Override
    protected void createPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bumped_posts);
        rootView = findViewById(R.id.bumped_posts);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The fragment comes from the layout, not a transaction. It must be looked up before the
        // presenter starts, because setUpvotedContent reads it.
        forumChatFragment = (ForumChatFragment)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        likedPostsPresenter = new UpvotedPostsPresenter(this);
        likedPostsPresenter.start();
    }

    @Override
    public void setUIConfig(ContentUiConfig contentUiConfig) {
        setupToolbar(contentUiConfig);
        setupBackground(contentUiConfig);
    }

    @Override
    public void setUpvotedContent(String contentId) {
        ForumFeedPresenter forumFeedPresenter = forumChatFragment.getPresenter();
        // The posts are loaded into the fragment's own feed presenter, so the fragment is what
        // displays them.
        likedPostsPresenter.fetchUpvotedPosts(forumFeedPresenter, contentId);
    }

    private void setupToolbar(ContentUiConfig contentUiConfig) {
        Scaffold.NavigationBarAppearance navAppearance = contentUiConfig.getNavigationBarAppearance();
        toolbar.setTitleTextColor(navAppearance.getTextColor());
        // The title color comes from the config's navigation-bar appearance, but the background
        // color comes from ComponentFacade.
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        toolbar.setTitle(contentUiConfig.getTitle());
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    private void setupBackground(ContentUiConfig contentUiConfig) {
        contentUiConfig.getBackground().stylizeViewBackground(rootView);
    }
}
