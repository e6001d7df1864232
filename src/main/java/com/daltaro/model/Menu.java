package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Template menus: a MenuItem opens its destination screen; a TopMenu is the top navigation bar.
 */
public class Menu {

    /**
     * A menu entry, known by its identifier (e.g. "Accessory Settings"), with its icon, the screen
     * it opens and the entries of that screen's accessory menu.
     */
    public static class MenuItem extends Entity {

        private static final long serialVersionUID = -8948165010906004799L;

        private String identifier;

        private String title;

        private TemplateImage icon;

        private Screen destination;

        @JsonProperty("accessory_screens")
        private List<MenuItem> accessoryScreenMenuItems;

        public String getIdentifier() {
            return identifier;
        }

        public String getTitle() {
            return title;
        }

        public TemplateImage getIcon() {
            return icon;
        }

        public Screen getDestination() {
            return destination;
        }

        public List<MenuItem> getAccessoryScreenMenuItems() {
            return accessoryScreenMenuItems;
        }
    }

    /**
     * The top navigation bar.
     */
    public static class TopMenu extends Entity {

        private static final long serialVersionUID = -8564444959488667092L;

        @JsonProperty("menu_items")
        private List<MenuItem> menuItems;

        public List<MenuItem> getMenuItems() {
            return menuItems;
        }
    }
}
