package com.daltaro.net;

public class WebSocket {
    /**
     * Method responsible for creating the WebSocketManager and
     * completing the WebSocket setup that includes the callbacks
     * @param webSocketUrl url to include in setup of WebSocket
     * @param authToken authToken to include in url
     * @param appId used to complete setup of API call
     * @param adapterCallback callback that notifies the caller of the request's resulting callbacks
     * @return the manager that was created
     */
    @SuppressWarnings("WeakerAccess")
    public WebSocketManager setUp(String webSocketUrl, String authToken,
            String appId, WebSocketAdapter.Callback adapterCallback) {

        // The app id and auth token are placed into the URL itself.
        String url = new UriParser(webSocketUrl)
                .appId(appId)
                .authToken(authToken)
                .parse();

        // The connection opens asynchronously. The returned manager drops sends until
        // adapterCallback.onCompleted reports success.
        WebSocketManager manager = new WebSocketManager(url, "", adapterCallback);
        manager.setupWebSocket();
        return manager;
    }
}
