/*
 * Declares window setup from a WindowConfig, a VIP button, and an enable and disable pair for the
 * VIP overlay.
 */
package com.daltaro.mvp.view;

import com.daltaro.mvp.model.WindowConfig;
import com.daltaro.model.festival.Button;

public interface VipOverlayView
{
    void setupWindow(WindowConfig windowConfig);

    void setGoVipButton(Button button);

    void enableVipOverlay();

    void disableVipOverlay();
}
