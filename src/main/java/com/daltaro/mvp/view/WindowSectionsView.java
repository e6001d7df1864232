/*
 * Declares a section list setter and selection of one section by int position.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.WindowSection;

import java.util.List;

public interface WindowSectionsView
{
    void setWindowSections(List<WindowSection> windowSections);
    void setSectionSelected(int position);
}
