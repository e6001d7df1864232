package com.daltaro.mvp.model;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;
import com.daltaro.model.Window;

import java.util.List;

/**
 * What a window page shows, read from its Window: title, subtitles, their styles, background, and
 * the tracking urls of its VIP button.
 */
public class WindowConfig
{
    private final Window window;

    public WindowConfig(Window window)
    {
        this.window = window;
    }

    public String getTitle()
    {
        return window.getTitle();
    }

    public Font getTitleFont()
    {
        return window.getTitleFont();
    }

    public int getTitleColor()
    {
        return window.getTitleColor();
    }

    public Background getBackground()
    {
        return window.getBackground();
    }

    public List<String> getSubtitles()
    {
        return window.getSubtitles();
    }

    public Font getSubtitleFont()
    {
        return window.getSubtitleFont();
    }

    public int getSubtitleColor()
    {
        return window.getSubtitleColor();
    }

    /**
     * Pinged when the VIP button on the window is tapped; null when the window has no tracking.
     */
    public List<String> getVipButtonUrls()
    {
        Tracking tracking = window.getTracking();
        return tracking != null ? tracking.getVipPillButtonTap() : null;
    }
}
