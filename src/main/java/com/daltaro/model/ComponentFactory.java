/*
 * Holds the static top navigation menu and a fixed map from lowercase header keys to string
 * resource ids, built once in the static initializer. getTopNavMenuItems always returns a list,
 * never null.
 */
package com.daltaro.model;

import com.creator.wassabiproductions.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single location which exposes the top nav menu item to the client.
 */
public class ComponentFactory {
    private static Menu.TopMenu sTopNavMenu = null;
    private static StreamHeader sProfileStreamHeader = null;
    /**
     * Wrapped as unmodifiable after it is filled, so it cannot change after class initialization.
     */
    private static Map<String, Integer> sTranslatedHeaders = null;
    private static MarqueeCell sMarquee = null;

    static {
        initializeTranslatedHeadersMap();
    }

    /**
     * All members are static, and the private constructor stops instances from being created.
     */
    private ComponentFactory() {
    }

    private static void initializeTranslatedHeadersMap() {

        final Map<String, Integer> translatedHeaders = new HashMap<>();
        translatedHeaders.put("channel", R.string.channel);
        translatedHeaders.put("channels", R.string.channels);
        translatedHeaders.put("discover", R.string.discover);
        translatedHeaders.put("featured", R.string.featured);
        translatedHeaders.put("following", R.string.following);
        translatedHeaders.put("home", R.string.home);
        translatedHeaders.put("explore", R.string.explore);
        translatedHeaders.put("inbox", R.string.inbox);
        translatedHeaders.put("me", R.string.me);
        translatedHeaders.put("notifications", R.string.notifications);
        translatedHeaders.put("owner", R.string.owner);
        translatedHeaders.put("profile", R.string.profile);
        translatedHeaders.put("recent", R.string.recent);
        translatedHeaders.put("settings", R.string.settings);
        sTranslatedHeaders = Collections.unmodifiableMap(translatedHeaders);
    }

    public static Menu.TopMenu getTopNavMenu() {
        return sTopNavMenu;
    }

    /**
     * Falls back to an empty list when the menu or its item list is null. This lets callers loop
     * over the result without checking.
     */
    public static List<Menu.MenuItem> getTopNavMenuItems() {
        return sTopNavMenu == null || sTopNavMenu.getMenuItems() == null
                ? Collections.<Menu.MenuItem> emptyList()
                : sTopNavMenu.getMenuItems();
    }
}
