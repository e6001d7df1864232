/*
 * A cinema feed holder with no content: it passes null settings and presenter to the parent,
 * reports that it is not a content holder and can't be paused, and ignores focus changes and
 * aspect-ratio updates.
 */
package com.daltaro.adapters.viewholders;

import android.view.View;

import com.daltaro.model.festival.Content;

/**
 * Meant for special view holders that will not have
 * content associated with them.
 */
public class CinemaInertViewHolder extends CinemaViewHolder
{
    public CinemaInertViewHolder(View itemView)
    {
        super(itemView, null, null);
    }

    @Override
    protected boolean canContentBePaused()
    {
        return false;
    }


    @Override
    public void setHasFocus(Content content) {}

    @Override
    public void setNotFocused() {}

    @Override
    public boolean isContentViewHolder()
    {
        return false;
    }

    @Override
    public void setAspectRatio(int mediaContainerWidth, int mediaContainerHeight, int containerWidth, int containerHeight) {}
}
