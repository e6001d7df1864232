package com.daltaro.mvp.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.presenters.StageController;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * Hands an image loaded for the stage to the stage display that is current when it arrives. The
 * controller is held weakly, so a pending load does not keep it alive.
 */
public class ImageLoadCallback extends SimpleImageLoadingListener
{
    private final WeakReference<StageController> controllerRef;

    public ImageLoadCallback(StageController controller)
    {
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        StageController controller = controllerRef.get();
        if (controller != null && controller.stageView != null)
        {
            controller.stageView.showImage(loadedImage);
        }
    }
}
