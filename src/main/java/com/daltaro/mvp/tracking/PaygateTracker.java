package com.daltaro.mvp.tracking;

import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Button;
import com.daltaro.net.Requests;

import java.util.List;

/**
 * Sends the VIP paygate's tracking pings, from its screen's tracking and its buttons. Each ping
 * carries the room, trigger and content id that ChatRoomTracker holds for the paygate launch.
 */
public class PaygateTracker
{
    private final Screen.VipPayGateScreen screen = ComponentFacade.getVipPaygateScreen();

    public void trackProductsDisplayed()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getComponentViewTrackingUrls());
        }
    }

    public void trackPurchaseStarted()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getSubscriptionSendUserToStore());
        }
    }

    /**
     * The store's result came back to the paygate.
     */
    public void trackActivityResult()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getViewStart());
        }
    }

    /**
     * The store handed over a receipt to validate.
     */
    public void trackValidationStarted()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getSubscriptionReceiptReceivedFromStore());
        }
    }

    public void trackValidationRequested()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getSubscriptionSendReceiptToBackend());
        }
    }

    /**
     * The backend confirmed a subscription bought on the paygate.
     */
    public void trackSubscriptionVerified()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getSubscriptionReceiptReceivedFromBackend());
        }
    }

    /**
     * The backend confirmed a subscription restored from the store.
     */
    public void trackVipPurchase()
    {
        trackSubscriptionVerified();
    }

    public void trackPurchaseAborted()
    {
        Tracking tracking = getTracking();
        if (tracking != null)
        {
            send(tracking.getButtonTapCancel());
        }
    }

    /**
     * The user left the paygate for the quick tour.
     */
    public void trackPause()
    {
        trackButtonTap(screen != null ? screen.getButtonTakeTourAgain() : null);
    }

    /**
     * The user chose to explore first.
     */
    public void trackResume()
    {
        trackButtonTap(screen != null ? screen.getButtonExploreFirst() : null);
    }

    private void trackButtonTap(Button button)
    {
        if (button != null && button.getTracking() != null)
        {
            send(button.getTracking().getButtonTap());
        }
    }

    private Tracking getTracking()
    {
        return screen != null ? screen.getTracking() : null;
    }

    private void send(List<String> urls)
    {
        Requests.sendTrackingPingWithRoomIdAndTriggerAndContentId(urls);
    }
}
