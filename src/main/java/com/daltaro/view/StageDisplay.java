package com.daltaro.view;

import android.graphics.Bitmap;

import com.daltaro.model.festival.StageMedia;

/**
 * An interface describing the functionality common to the display of all Stage media types (image, video, text.)
 */
public interface StageDisplay
{
    void load(StageMedia media);

    void pause();

    void start();

    void resume();

    /**
     * The position is in milliseconds. The YouTube display turns it into whole seconds.
     */
    void seekTo(long playbackPosition);

    void reportPosition();

    void showImage(Bitmap bitmap);

    void clear();
}
