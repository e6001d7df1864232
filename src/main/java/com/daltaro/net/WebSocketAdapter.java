package com.daltaro.net;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

/**
 * An adapter interface designed to hide implementation of WebSockets.
 *  Any implementations of this class can be used in WebSocketManager
 */
public interface WebSocketAdapter {

    /**
     * Callback to receive callbacks from WebSocketAdapter class
     */
    interface Callback {
        /**
         * success is true only when a socket was obtained. ex is non-null only when the connection
         * attempt threw.
         */
        @SuppressWarnings("unused")
        void onCompleted(Exception ex, boolean success);

        void onStringAvailable(String s);

        void onDataAvailable(DataEmitter emitter, ByteBufferList bb);

        void onPingReceived(String s);

        void onPongReceived(String s);

        /**
         * Close and end are reported separately: close is the whole connection, end is the
         * incoming side.
         */
        void onCloseCompletedCallback(Exception ex);

        void onEndCompletedCallback(Exception ex);

        void onWriteable();
    }

    /**
     * Callers should not send before onCompleted reports success.
     */
    void sendMessage(String message);

    void sendMessage(byte[] bytes);

    void ping(String message);

    void end();

    @SuppressWarnings("unused")
    void close();
}
