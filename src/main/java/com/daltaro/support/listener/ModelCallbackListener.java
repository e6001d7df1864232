package com.daltaro.support.listener;

import com.daltaro.model.Model;

import java.lang.ref.WeakReference;

/**
 * Model listener that tells its callback, held weakly, that the model changed.
 */
public class ModelCallbackListener<T extends ModelCallbackListener.Callback> implements Model.ModelListener {

    public interface Callback {
        void onModelUpdated();
    }

    private final WeakReference<T> callbackRef;

    public ModelCallbackListener(T callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onModelChanged(Model me, Model.Event event, Object object) {
        T callback = callbackRef.get();
        if (callback != null) {
            callback.onModelUpdated();
        }
    }

    /**
     * A failed request leaves the model as it was, so there is nothing to update.
     */
    @Override
    public void onModelFailure(Model me, Model.Event event, Throwable cause) {
    }
}
