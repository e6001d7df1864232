package com.daltaro.model;

import android.net.Uri;
import com.daltaro.model.festival.User;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What an Alert shows: the user (with the new fan loyalty), texts, icons and a background video.
 */
public class AlertParams extends Entity {

    private static final long serialVersionUID = -4905452324838224487L;

    private User user;

    private String title;

    private String description;

    private List<String> icons;

    @JsonProperty("background_video")
    private String backgroundVideo;

    public User getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getIcons() {
        return icons;
    }

    public String getBackgroundVideo() {
        return backgroundVideo;
    }

    /**
     * @return the name under which the background video at <code>url</code> is cached: its last
     * path segment without the extension, e.g. "alert_bg_levelup" for ".../levelup.mp4"
     */
    public static String getAlertBgFileName(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name != null && name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return "alert_bg_" + name;
    }
}
