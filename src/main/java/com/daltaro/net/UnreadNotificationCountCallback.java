package com.daltaro.net;

import com.daltaro.support.callback.RequestCallback;

/**
 * Hands the unread notification count to its delegate. A response without a count
 * counts as none unread.
 */
public class UnreadNotificationCountCallback<T extends UnreadNotificationCountCallback.NotifcationCountDelegate>
        extends RequestCallback<Integer, T> {

    public interface NotifcationCountDelegate {
        void onNotificationCount(int count);
    }

    public UnreadNotificationCountCallback(T delegate) {
        super(delegate);
    }

    @Override
    protected void onSuccessCalled(Integer count, T delegate) {
        delegate.onNotificationCount(count != null ? count : 0);
    }
}
