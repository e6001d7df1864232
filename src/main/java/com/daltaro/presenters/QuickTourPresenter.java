/*
 * Presents one page of a paged quick tour for a fixed position. bind copies the page's QuickTour
 * data into the ExploreView and must run before the tracking methods, which read the stored
 * quickTour. onPositionChanged is called as the visible page changes. It starts playback and sends
 * view tracking when this page becomes current, and stops playback otherwise. release frees the
 * view's receiver and background.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.mvp.view.ExploreView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.QuickTour;
import com.daltaro.net.Requests;
import com.daltaro.utils.ChatRoomTracker;

import java.util.Collection;

public class QuickTourPresenter {

    private ExploreView screen;
    private QuickTour quickTour;
    /**
     * The page index this presenter owns, compared against the current pager position.
     */
    int position;
    private boolean backgroundShown = false;

    public QuickTourPresenter(ExploreView exploreView, int position) {
        screen = exploreView;
        this.position = position;
    }

    public void bind(QuickTour quickTour) {
        this.quickTour = quickTour;
        if (quickTour.getBackground() != null) {
            boolean animate;
            // Page 0 on its first bind with a background calls onPositionChanged(0) itself,
            // starting playback and tracking, and animates the background; backgroundShown keeps a
            // rebind from repeating this, and other pages set it without animation.
            if (position == 0 && !backgroundShown) {
                animate = true;
                onPositionChanged(position);
                backgroundShown = true;
            } else {
                animate = false;
            }
            screen.setBackground(quickTour.getBackground(), animate);
        }
        if (quickTour.getButtonExploreFirst() != null) {
            screen.setExploreFirstButton(quickTour.getButtonExploreFirst());
        }
        // Shown only when the page's button has a reference id and a global VIP button exists; the
        // view receives the global button, not the page's.
        if (quickTour.getButtonGoVip() != null
                && (quickTour.getButtonGoVip().getReferenceID() != null)
                && (ComponentFacade.getVipButton() != null)) {
            screen.setGoVipButton(ComponentFacade.getVipButton());
        }
        if (quickTour.getImageIndicator() != null) {
            screen.setImageIndicator(quickTour.getImageIndicator());
        }
        if (!StringUtils.isEmpty((quickTour.getLabelText()))) {
            screen.setTitle(quickTour.getLabelText(), quickTour.getLabelFont(), quickTour.getLabelColor());
        }
    }

    public void onPositionChanged(int currentPosition) {
        // A negative position neither starts nor stops playback; with position 2, a current
        // position of 1 stops playback and 2 starts it and tracks the view.
        if (currentPosition >= 0) {
            if (currentPosition == position) {
                screen.onStartPlayBack();
                trackViewed();
            } else {
                screen.onStopPlayBack();
            }
        }
    }

    private void trackViewed() {
        sendTrackingUrls(quickTour.getTracking().getComponentViewTrackingUrls());
    }

    public void trackExploreFirstTap() {
        sendTrackingUrls(quickTour.getButtonExploreFirst().getTracking().getButtonTap());
    }

    public void onUpgradeButtonTapped() {
        ChatRoomTracker.getInstance().setTrigger("upgrade_button");
        sendTrackingUrls(ComponentFacade.getVipButton().getTracking().getButtonTap());
    }

    private void sendTrackingUrls(Collection<String> urls) {
        // Null or empty URL collections send nothing; otherwise the time since first boot is
        // attached as the session time.
        if (!StringUtils.isEmpty(urls)) {
            Requests.sendTrackingPingWithSessionTime(urls, BaseActivity.timeSinceFirstBoot());
        }
    }

    public void release() {
        screen.unregisterBroadcastReceiver();
        screen.destroyBackground();
    }
}
