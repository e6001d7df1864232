/*
 * Describes the side navigation as a tree of template objects read from JSON. It holds the
 * sections (creators, community, trending hashtags, chat rooms), a list of Menu.MenuItem entries
 * for the accessory screens, and the fonts and colours that style it. Snake_case JSON keys map
 * onto fields through @JsonProperty. Object getters hand back the parsed objects as they are,
 * while each colour getter unwraps its Color into an int with getColor().
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The side navigation (left menu): its sections (creators, community, trending hashtags, chat
 * rooms), accessory screens and style.
 */
public class ListMenu extends Entity {

    private static final long serialVersionUID = 6060148377789334547L;

    /**
     * id, background, creators, community and tracking carry no annotation, so their JSON keys are
     * the property names themselves.
     */
    private String id;

    private Background background;

    private Creators creators;

    private Community community;

    @JsonProperty("trending_hashtags")
    private TrendingHashtags trendingHashtags;

    @JsonProperty("chat_rooms")
    private ChatRoomsCategory chatRooms;

    /**
     * Each entry can carry its own accessory_screens list
     * (Menu.MenuItem.getAccessoryScreenMenuItems), so these lists can nest.
     */
    @JsonProperty("accessory_screens")
    private List<Menu.MenuItem> accessoryScreens;

    @JsonProperty("font_label1")
    private Font fontLabel1;

    @JsonProperty("font_label2")
    private Font fontLabel2;

    @JsonProperty("font_heading2")
    private Font fontHeading2;

    @JsonProperty("color_text")
    private Color colorText;

    @JsonProperty("color_text_secondary")
    private Color colorTextSecondary;

    @JsonProperty("color_link")
    private Color colorLink;

    @JsonProperty("color_accent")
    private Color colorAccent;

    @JsonProperty("color_accent_secondary")
    private Color colorAccentSecondary;

    private Tracking tracking;

    public String getId() {
        return id;
    }

    public Background getBackground() {
        return background;
    }

    public Creators getCreators() {
        return creators;
    }

    public Community getCommunity() {
        return community;
    }

    public TrendingHashtags getTrendingHashtags() {
        return trendingHashtags;
    }

    public ChatRoomsCategory getChatRooms() {
        return chatRooms;
    }

    public List<Menu.MenuItem> getAccessoryScreens() {
        return accessoryScreens;
    }

    public Font getFontLabel1() {
        return fontLabel1;
    }

    public Font getFontLabel2() {
        return fontLabel2;
    }

    public Font getFontHeading2() {
        return fontHeading2;
    }

    /**
     * Requires color_text to have been present: a missing key leaves the field null and this call
     * throws NullPointerException. The same holds for the other colour getters below.
     */
    public int getColorText() {
        return colorText.getColor();
    }

    public int getColorTextSecondary() {
        return colorTextSecondary.getColor();
    }

    public int getColorLink() {
        return colorLink.getColor();
    }

    public int getColorAccent() {
        return colorAccent.getColor();
    }

    public int getColorAccentSecondary() {
        return colorAccentSecondary.getColor();
    }

    public Tracking getTracking() {
        return tracking;
    }
}
