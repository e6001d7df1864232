/*
 * Describes a window item: a destination room, titles with their colors and fonts, a background,
 * tracking data and a VIP flag. It is filled from JSON or, in part, by the nested Builder. The
 * Builder sets only the destination, the VIP flag and the tracking, so every other field stays
 * null except the two colors, which start as default Color objects. build runs the same assembly
 * as buildWithoutValidation and then passes the result to StringUtils.validate.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.festival.FestivalBuilder;
import com.daltaro.model.room.Room;

import java.util.List;

public class Window extends Entity
{
    private static final long serialVersionUID = 1903195814998930170L;

    private Room destination;
    private String id;
    @JsonProperty("menu.title")        private String menuTitle;
    private List<String> subtitles;
    private String title;
    private Tracking tracking;
    /**
     * Starts as a default Color so that getSubtitleColor and getTitleColor can call getColor when
     * the JSON omits these keys or when the Builder made the object.
     */
    @JsonProperty("subtitle.color")    private Color subtitleColor = new Color();
    @JsonProperty("subtitle.font")     private Font subtitleFont;
    @JsonProperty("title.color")       private Color titleColor = new Color();
    @JsonProperty("title.font")        private Font titleFont;
    private boolean vip;
    private Background background;

    public Background getBackground()
    {
        return background;
    }

    public Room getDestination()
    {
        return destination;
    }

    public String getId()
    {
        return id;
    }

    public String getMenuTitle()
    {
        return menuTitle;
    }

    /**
     * Returns the int from the Color object instead of the object itself.
     */
    public int getSubtitleColor()
    {
        return subtitleColor.getColor();
    }

    public Font getSubtitleFont()
    {
        return subtitleFont;
    }

    public List<String> getSubtitles()
    {
        return subtitles;
    }

    public String getTitle()
    {
        return title;
    }

    public int getTitleColor()
    {
        return titleColor.getColor();
    }

    public Font getTitleFont()
    {
        return titleFont;
    }

    public Tracking getTracking()
    {
        return tracking;
    }

    public boolean isVip()
    {
        return vip;
    }

    @Override
    public String toString()
    {
        return "Window{"
                + "destination=" + destination
                + ", id='" + id + '\''
                + ", menuTitle='" + menuTitle + '\''
                + ", subtitles=" + subtitles
                + ", title='" + title + '\''
                + ", tracking=" + tracking
                + ", vip=" + vip
                + ", background=" + background
                + ", subtitleColor=" + subtitleColor
                + ", subtitleFont=" + subtitleFont
                + ", titleColor=" + titleColor
                + ", titleFont=" + titleFont
                + '}';
    }

    public static class Builder extends FestivalBuilder<Window>
    {
        private Room room;
        private boolean vip;
        private Tracking tracking;

        public Builder()
        {
        }

        /**
         * Validation runs on the finished object, so whatever StringUtils.validate does on failure
         * reaches the caller of build.
         */
        @Override
        public Window build()
        {
            Window window = buildWithoutValidation();
            StringUtils.validate(window);
            return window;
        }

        @Override
        public Window buildWithoutValidation()
        {
            Window window = new Window();
            window.destination = room;
            window.vip = vip;
            window.tracking = tracking;
            return window;
        }

        /**
         * Ignores all builder state and returns a Window that has only its field defaults.
         */
        @Override
        public Window emptyBuild()
        {
            return new Window();
        }

        /**
         * Setters store the value and return this for chaining; values left unset stay null for
         * room and tracking and false for vip.
         */
        public Builder setDestination(final Room room)
        {
            this.room = room;
            return this;
        }

        public Builder setVip(final boolean vip)
        {
            this.vip = vip;
            return this;
        }

        public Builder setTracking(final Tracking tracking)
        {
            this.tracking = tracking;
            return this;
        }
    }
}
