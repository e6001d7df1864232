/*
 * Declares a download host that exposes its Activity and tag and registers a receiver for a
 * MediaUpload and GifImage pair, with a matching unregister call.
 */
package com.daltaro.mvp.view;

import android.app.Activity;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;

public interface DownloadHostView extends ComponentAwareHandler
{
    Activity getActivity();

    void registerDownloadReceiver(MediaUpload mediaUpload, GifImage gifImage);

    /**
     * Takes no arguments, so the host has to keep whatever it registered.
     */
    void unregisterDownloadReceiver();

    String getTag();
}
