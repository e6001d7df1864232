package com.daltaro.support.callback;

import com.daltaro.StringUtils;
import com.daltaro.support.ApiException;

/**
 * Response callback bound to a target (a screen, presenter or view), which it passes back into
 * onSuccessCalled and onFailureCalled. Subclasses are static classes, so they hold no implicit
 * reference to an outer object; this one reference lasts until the request has answered.
 */
public abstract class RequestCallback<T, R> implements ResponseCallback<T> {

    private final R target;

    public RequestCallback(R target) {
        this.target = target;
    }

    @Override
    public void onSuccess(T data) {
        onSuccessCalled(data, target);
    }

    @Override
    public void onFailure(ApiException exception) {
        onFailureCalled(exception, target);
    }

    protected abstract void onSuccessCalled(T data, R target);

    /**
     * Logs the failure. Subclasses that show the error override this.
     */
    protected void onFailureCalled(ApiException exception, R target) {
        StringUtils.logError(exception);
    }
}
