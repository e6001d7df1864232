/*
 * Adds a single tagline setter to what LabelledView requires.
 */
package com.daltaro.mvp.view;

public interface TaglineView extends LabelledView
{
    void setTagline(String tagline);
}
