/*
 * Declares a broad screen contract: navigation to activities, web pages, HTML and email; toolbar,
 * icon and badge styling; swipe indicator visibility; profile navigation modes; coachmarks;
 * appending ContentReference data; paygate launches; and a back press hook.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ViewedContent;

import java.util.List;

public interface ScreenNavigationView extends ComponentAwareHandler
{
    /**
     * Both activity navigations take a raw Class; the second differs by clearing history.
     */
    void navigateToActivity(Class activityClass);

    void navToActivityClearHistory(Class activityClass);

    void navigateToWebPage(String url);

    void navigateToWebPageWithHtml(String html);

    /**
     * Takes nothing, while updateNotificationBadge takes an unread count.
     */
    void setNotificationBadge();

    void setupToolbar(int color);

    void setNotificationIcon(String notificationIcon);

    void setCreatorUpgradeIcon(String upgradeIcon);

    void showFollowToast(String username);

    void refreshVoteIcon(boolean isVoted);

    void startCinemaActivity(ViewedContent viewedContent, String listName, String sourceContext);

    void updateNotificationBadge(int unreadCount);

    void setBackground(Background background);

    void hideUpgradeIcon();

    void setLoading(boolean loading);

    void appendData(List<ContentReference> models);

    void setGoVipButton(String goVipButtonText);

    void overrideTransitionForOtherNav();

    void setToolbarIconColor(int color);

    /**
     * The top and bottom swipe indicators each have their own gone, visible and down setters, and
     * no single call sets both.
     */
    void setBottomSwipeIndicatorGone();

    void setTopSwipeIndicatorGone();

    void setTopSwipeIndicatorVisible();

    void setBottomSwipeIndicatorVisible();

    void setBottomIndicatorDown();

    void setTopIndicatorDown();

    void navigateToEmail(String email);

    void showCoachmark(String rootId, String coachmarkId, List<Coachmark> coachmarks);

    /**
     * The two card initializers and the three profile navigation setters below all take no
     * arguments.
     */
    void initializeCreatorCard();

    void initializeUserCard();

    void setSelfProfileNavigation();

    void setUserProfileNavigation();

    void setCreatorProfileNavigation();

    void setChangePasswordVisible(boolean isVisible);

    /**
     * launchPaygate is overloaded: this form carries a ContentReference, an anchor content id and
     * a source context, and the other takes nothing.
     */
    void launchPaygate(ContentReference contentReference, String anchorContentId, String sourceContext);

    void launchPaygate();

    /**
     * Returns a boolean that callers can consult before the other calls here.
     */
    boolean isActivityValid();

    void overrideTransitionForSideNav();

    void onBackPressed();
}
