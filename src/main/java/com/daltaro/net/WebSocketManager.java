package com.daltaro.net;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps an AsyncHttpClient WebSocket. Every operation is a silent no-op until the connection
 * completes and mWebSocket is set.
 */
public class WebSocketManager {
    /**
     * These values are passed only to logErrorMessage, which currently ignores them.
     */
    private static final int NULL_WEBSOCKET_CALLBACK = 0;
    private static final int NULL_WEBSOCKET = 1;

    /**
     * Marks int parameters that hold one of the error constants above. It is kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WebSocketManagerError {}

    private WebSocketAdapter.Callback mAdapterCallback;

    private AsyncHttpClient.WebSocketConnectCallback mCompletedCallback;

    /**
     * Package-private so OnCompletedCallback can assign it. It is null until a connection succeeds
     * and is not cleared by close() or end().
     */
    WebSocket mWebSocket;

    private String mUrl;
    private String mProtocol;

    /**
     * Set when close() is called before the connection completes, guarded by this manager.
     */
    boolean mClosePending;

    /**
     * Public constructor to access base functionality of the class
     * @param url url used for the WebSocket set up
     * @param protocol protocol used for WebSocket set up
     * @param reporterCallback callback that notifies the caller whenever WebSocket callback/results are called
     */
    public WebSocketManager(String url, String protocol, WebSocketAdapter.Callback reporterCallback) {
        mAdapterCallback = reporterCallback;

        // Holds this manager so the connect result can store the socket and register the event
        // wrappers.
        mCompletedCallback = new OnCompletedCallback(this);

        mUrl = url;
        mProtocol = protocol;
    }

    /**
     * Method called after setUp to make actual API call
     */
    void setupWebSocket() {
        // Returns at once on the shared default client. The outcome arrives later through
        // mCompletedCallback.
        synchronized (this) {
            mClosePending = false;
        }
        AsyncHttpClient.getDefaultInstance().websocket(mUrl, mProtocol, mCompletedCallback);
    }

    /**
     * Set up all the WebSocket callbacks
     */
    private void setRestCallbacks() {
        // Registered only after the socket exists. Each wrapper captures the reporter callback as
        // it is at this moment.
        mWebSocket.setStringCallback(new OnStringAvailableCallback(mAdapterCallback));

        mWebSocket.setDataCallback(new OnDataAvailableCallback(mAdapterCallback));

        mWebSocket.setPingCallback(new OnPingCallback(mAdapterCallback));

        mWebSocket.setPongCallback(new OnPongCallback(mAdapterCallback));

        mWebSocket.setClosedCallback(new OnClosedCallback(mAdapterCallback));

        mWebSocket.setEndCallback(new OnEndCallback(mAdapterCallback));

        mWebSocket.setWriteableCallback(new OnWritableCallback(mAdapterCallback));
    }

    /**
     * An API to send a string message through the WebSocket connection
     * @param message Message that needs to be sent through connection
     */
    @SuppressWarnings("unused")
    public void sendMessage(String message) {
        // Before the connection completes, the message is dropped with no error to the caller.
        if (mWebSocket == null) {
            logErrorMessage(NULL_WEBSOCKET);
        } else {
            mWebSocket.send(message);
        }
    }

    /**
     * An API to send a byte[] message through the WebSocket connection
     * @param byteMessage Message that needs to be sent through connection
     */
    @SuppressWarnings("unused")
    public void sendMessage(byte[] byteMessage) {
        if (mWebSocket == null) {
            logErrorMessage(NULL_WEBSOCKET);
        } else {
            mWebSocket.send(byteMessage);
        }
    }

    /**
     * An API to ping the WebSocket connection with a string message
     * @param message Message that needs to be sent through connection
     */
    @SuppressWarnings("unused")
    public void ping(String message) {
        if (mWebSocket == null) {
            logErrorMessage(NULL_WEBSOCKET);
        } else {
            mWebSocket.ping(message);
        }
    }

    /**
     * An API to halt the incoming pipe of the WebSocket connection
     */
    @SuppressWarnings("unused")
    public void end() {
        if (mWebSocket == null) {
            logErrorMessage(NULL_WEBSOCKET);
        } else {
            mWebSocket.end();
        }
    }

    /**
     * An API to close the WebSocket connection
     */
    @SuppressWarnings("unused")
    public void close() {
        synchronized (this) {
            if (mWebSocket == null) {
                mClosePending = true;
                logErrorMessage(NULL_WEBSOCKET);
            } else {
                mWebSocket.close();
            }
        }
    }

    /**
     * Handles an error state; currently nothing is logged for any state
     * @param currentErrorState Describes the current state of the error
     */
    private static void logErrorMessage(@WebSocketManagerError int currentErrorState) {
        // Both cases do nothing, so every error state is silent.
        switch (currentErrorState) {
            case NULL_WEBSOCKET_CALLBACK:
                break;
            case NULL_WEBSOCKET:
                break;
        }
    }

    /**
     * Class is responsible for notifying outer class when the WebSocket
     * is ready to start writing to the connection
     */
    static class OnWritableCallback implements WritableCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnWritableCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onWriteable() {
            // A null reporter turns each event into a silent no-op instead of a
            // NullPointerException.
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onWriteable();
            }
        }
    }

    /**
     * Class is responsible for notifying outer class when the WebSocket
     * connection has been closed
     */
    static class OnClosedCallback implements CompletedCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnClosedCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onCompleted(Exception ex) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                // The exception is forwarded as received, including a null one.
                mAdapterCallback.onCloseCompletedCallback(ex);
            }
        }
    }

    /**
     * Class is responsible for notifying outer class when the end call
     * successfully halted server from sending the WebSocket connection any more information
     */
    static class OnEndCallback implements CompletedCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnEndCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onCompleted(Exception ex) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onEndCompletedCallback(ex);
            }
        }
    }

    /**
     * Class is responsible for notifying outer class when a pong call was received
     */
    static class OnPongCallback implements WebSocket.PongCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnPongCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onPongReceived(String s) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onPongReceived(s);
            }
        }

    }

    /**
     * Class is responsible for notifying outer class when a ping call was received
     */
    static class OnPingCallback implements WebSocket.PingCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnPingCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onPingReceived(String s) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onPingReceived(s);
            }
        }
    }

    /**
     * Class is responsible for handling incoming data from the WebSocket connection
     */
    static class OnDataAvailableCallback implements DataCallback {

        private WebSocketAdapter.Callback mAdapterCallback;

        public OnDataAvailableCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onDataAvailable(dataEmitter, byteBufferList);
            }
        }
    }

    /**
     * Class is responsible for handling incoming <b>String</b> data from the WebSocket connection
     */
    static class OnStringAvailableCallback implements WebSocket.StringCallback {
        private WebSocketAdapter.Callback mAdapterCallback;

        public OnStringAvailableCallback(WebSocketAdapter.Callback reporterCallback) {
            mAdapterCallback = reporterCallback;
        }

        @Override
        public void onStringAvailable(String s) {
            if (mAdapterCallback == null) {
                logErrorMessage(NULL_WEBSOCKET_CALLBACK);
            } else {
                mAdapterCallback.onStringAvailable(s);
            }
        }
    }

    /**
     * Class is responsible for handling when the WebSocket connection request has been completed
     * and is ready to use the existing callbacks
     */
    static class OnCompletedCallback implements AsyncHttpClient.WebSocketConnectCallback {
        /**
         * Holds a strong reference to the manager until the connect callback is released.
         */
        WebSocketManager mWebSocketManager;

        public OnCompletedCallback(WebSocketManager webSocketManager) {
            mWebSocketManager = webSocketManager;
        }

        @Override
        public void onCompleted(Exception ex, WebSocket webSocket) {
            // On failure the socket is never stored, so later sends, pings and closes are dropped.
            if (ex != null) {
                ex.printStackTrace();

                mWebSocketManager.mAdapterCallback.onCompleted(ex, false);
                return;
            }

            if (webSocket != null) {
                // The socket is stored and the event wrappers attached before the reporter is
                // notified. This way a reporter that sends from onCompleted finds the socket
                // ready.
                synchronized (mWebSocketManager) {
                    if (mWebSocketManager.mClosePending) {
                        mWebSocketManager.mClosePending = false;
                        webSocket.close();
                        return;
                    }
                    mWebSocketManager.mWebSocket = webSocket;
                }
                mWebSocketManager.setRestCallbacks();
                mWebSocketManager.mAdapterCallback.onCompleted(ex, true);
            } else {
                // Neither an error nor a socket: reported as failure with a null exception.
                mWebSocketManager.mAdapterCallback.onCompleted(ex, false);
            }
        }
    }
}
