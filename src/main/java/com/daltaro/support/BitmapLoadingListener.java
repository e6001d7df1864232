/*
 * Image loading listener that passes only non-null bitmaps to subclasses and turns a null result
 * into a failed load.
 */
package com.daltaro.support;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Reports a load that completed with a null bitmap as a failed load.
 */
public abstract class BitmapLoadingListener extends SimpleImageLoadingListener {

    public abstract void loadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * Final, so subclasses put their work in loadingComplete, which is reached only with a
     * non-null bitmap; a null bitmap goes to onLoadingFailed as an IO_ERROR whose message contains
     * the URI.
     */
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            loadingComplete(imageUri, view, loadedImage);
        } else {
            onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, new Throwable("onLoadingComplete() attempting to load a null bitmap: " + imageUri)));
        }
    }

}
