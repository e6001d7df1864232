/*
 * Declares a window list setter and selection of one window by int position.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Window;

import java.util.List;

public interface WindowSelectionView
{
    void setWindows(List<Window> windows);
    void setSelectedWindow(int position);
}
