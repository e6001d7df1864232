/*
 * Groups a titled list of windows; the builder fills only the list, so a built section has a null
 * title.
 */
package com.daltaro.model;

import java.util.List;

public class WindowSection extends Entity
{
    private static final long serialVersionUID = -653456858650067120L;

    private String title;
    private List<Window> windows;

    public String getTitle()
    {
        return title;
    }

    public List<Window> getWindows()
    {
        return windows;
    }

    @Override
    public String toString()
    {
        return "WindowSection{"
                + "title='" + title + '\''
                + ", windows=" + windows
                + '}';
    }

    public static class WindowSectionBuilder
    {
        private List<Window> windows;

        public WindowSectionBuilder()
        {
        }

        public WindowSection build()
        {
            WindowSection windowSection = new WindowSection();
            // Stores the builder's list reference unchanged, so every section built from one
            // builder shares the same list object.
            windowSection.windows = windows;
            return windowSection;
        }

        public WindowSectionBuilder setWindows(List<Window> windows)
        {
            this.windows = windows;
            return this;
        }

    }
}
