/*
 * View contract a presenter drives for the explore screen: background, styled title, two buttons,
 * an image indicator, starting and stopping playback, and tearing down the background and its
 * broadcast receiver.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.festival.Button;

public interface ExploreView {

    void setBackground(Background background, boolean resumeBroadcastReceiver);

    void setTitle(String title, Font font, int foregroundColor);

    void setExploreFirstButton(Button button);

    void setGoVipButton(Button button);

    void setImageIndicator(TemplateImage templateImage);

    void onStartPlayBack();

    void onStopPlayBack();

    void destroyBackground();

    void unregisterBroadcastReceiver();
}
