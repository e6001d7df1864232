/*
 * Runs a live chat session over a web socket. It fetches a chat token, opens the socket with it,
 * keeps the socket alive with pings, and reopens it with growing delays after errors or closes.
 * Socket callbacks, the send listener, the event listener and token failures all post codes to
 * MessageHandler, which does the real work on the thread that built the controller. That handler
 * routes TO_CLIENT payloads to the stage, the chat view or the composer. The nested helpers hold
 * the controller weakly and stop acting once it is collected, and create wires the fragments to
 * the controller's listeners.
 */
package com.daltaro.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;

import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.fragments.ComposerFragment;
import com.daltaro.fragments.ForumChatFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.mvp.view.VipLiveScreenView;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumContent;
import com.daltaro.model.festival.ForumPayload;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ForumVUID;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Token;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.net.WebSocket;
import com.daltaro.net.WebSocketAdapter;
import com.daltaro.net.WebSocketManager;
import com.daltaro.parsers.Parsers;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Connects the live chat to its socket and dispatches the socket events.
 */
public class ChatSocketController implements com.daltaro.support.ReplyClickListener {

    public static final String TAG = ChatSocketController.class.getName();
    /**
     * Receives refreshes, owner captions, creator answers and stage closes.
     */
    ForumCallbacks.ForumStageUpdateListener stage;
    ForumCallbacks.ForumChatAppendListener chatView;
    /**
     * Told when the socket opens or closes, and handed the content of tapped replies.
     */
    private final ForumCallbacks.ForumStageListener composer;
    private final com.daltaro.model.festival.NetworkResources resources;
    /**
     * Stamped on the vuid of every outgoing chat.
     */
    private final String source;
    /**
     * Every post helper targets this handler, which belongs to the looper of the thread that
     * constructed the controller, so the dispatched work runs there in posting order.
     */
    MessageHandler messageHandler = new MessageHandler(this);
    ControllerEventListener controllerListener = new ControllerEventListener(this);
    /**
     * Assigned when the token request succeeds and set to null by scheduleReconnect, so it stays
     * null between a drop and the next successful token; the close paths in MessageHandler check
     * it for null.
     */
    WebSocketManager socket;
    VipLiveScreenView chatScreen;
    /**
     * Its access level decides whether the close-VIP button appears and whether the user's own
     * sends update the stage caption or the chat view.
     */
    UserLogin login;

    /**
     * Sequence number of the next message sent to the socket.
     */
    int sequence;

    /**
     * Server time of the last refresh.
     */
    private long serverTime;


    /**
     * Listener used to send messages to the socket.
     */
    private final ChatSendListener chatListener = new ChatSendListener(this);


    /**
     * Listens to events from the socket connection.
     */
    SocketCallback socketCallback = new SocketCallback(this);

    private String token;
    /**
     * Passes this controller as the request context; a success opens the socket, and a failure
     * posts ERROR_MESSAGE.
     */
    private final TokenCallback tokenCallback = new TokenCallback(this);
    /**
     * Started on SOCKET_OPEN and stopped on SOCKET_CLOSED and ERROR_MESSAGE.
     */
    private final PingHandler pingHandler = new PingHandler(this);

    /**
     * Schedules the reconnections with a growing delay.
     */
    ReconnectHandler reconnectHandler = new ReconnectHandler(this);

    /**
     * Receives the one message that connect defers by 2 seconds, and shows the toast only if
     * failed is still false when that message arrives.
     */
    ErrorToastHandler errorToastHandler = new ErrorToastHandler(this);

    /**
     * Set once the socket has opened or failed; later connects show the error toast right away.
     */
    boolean failed;

    /**
     * Set by disconnect and never cleared in this class, so after a disconnect scheduleReconnect
     * neither drops the socket nor schedules another attempt.
     */
    boolean closing = false;

    /**
     * Use the create() function in order to build a controller.
     */
    ChatSocketController(ForumCallbacks.ForumStageUpdateListener stageController,
                         ForumCallbacks.ForumChatAppendListener chatController,
                         ForumCallbacks.ForumStageListener composerController,
                         String source, NetworkResources resources,
                         UserLogin login, VipLiveScreenView chatScreen) {
        this.stage = stageController;
        this.chatView = chatController;
        this.composer = composerController;
        this.source = source;
        this.resources = resources;
        this.chatScreen = chatScreen;
        this.login = login;
        // The toolbar is set up as soon as the controller exists, before any connection is tried.
        chatScreen.setToolBar();
    }

    /**
     * Starts one connection attempt; the socket itself is only created later, when TokenCallback
     * gets a token. Both retry and ReconnectHandler come back here.
     */
    public void connect() {
        // While failed is false, the toast is deferred, which gives the socket 2 seconds to open
        // first; once any open or error has set failed, the toast is shown at once.
        if (!failed) {
            Message message = new Message();
            errorToastHandler.sendMessageDelayed(message, 2000L);
        } else {
            chatScreen.setErrorToastVisibility(true);
        }
        // handle the authentication
        String authUrl = resources.getAuthURL();
        // The user id comes from the global Model, not from the login passed to the constructor.
        Requests.getChatToken(tokenCallback, authUrl, Model.getInstance().getUserLogin().getId());
        // Only an API_OWNER login gets the close-VIP button.
        if ("API_OWNER".equals(login.getAccessLevel())) {
            chatScreen.setCloseVipButton();
        }
    }

    @Override
    public void onReplyClick(final Reply reply) {
        // Hands the tapped reply's user id, name and text to the composer.
        composer.onAnswerSubmitted(reply.getUserId(), reply.getUsername(), reply.getMessage());
    }

    private ControllerEventListener getControllerListener() {
        return controllerListener;
    }

    private ChatSendListener getChatListener() {
        return chatListener;
    }

    /**
     * Each post helper does nothing for a null handler and queues its message instead of running
     * it, so the work happens on the handler's thread after the caller has returned.
     */
    void postEmpty(Handler handler, int messageCode) {
        if (handler != null) {
            handler.sendEmptyMessage(messageCode);
        }
    }

    void postString(Handler handler, int messageCode, String value) {
        if (handler != null) {
            Message message = createMessage(messageCode);
            message.obj = value;
            handler.sendMessage(message);
        }
    }

    void postAnswer(Handler handler, int messageCode, ForumAnswer answer) {
        if (handler != null) {
            Message message = createMessage(messageCode);
            message.obj = answer;
            handler.sendMessage(message);
        }
    }

    void postChat(Handler handler, int messageCode, ForumChat chat) {
        if (handler != null) {
            Message message = createMessage(messageCode);
            message.obj = chat;
            handler.sendMessage(message);
        }
    }

    void postRefresh(Handler handler, int messageCode, ForumRefresh refresh) {
        if (handler != null) {
            Message message = createMessage(messageCode);
            message.obj = refresh;
            handler.sendMessage(message);
        }
    }

    void postMessage(Handler handler, int messageCode) {
        if (handler != null) {
            Message message = createMessage(messageCode);
            handler.sendMessage(message);
        }
    }

    /**
     * Uses a new Message that carries only the code; callers attach obj themselves.
     */
    private Message createMessage(int messageCode) {
        Message message = new Message();
        message.what = messageCode;
        return message;
    }

    /**
     * The closing flag is set before the disconnect is posted, so the SOCKET_CLOSED that follows
     * the close does not schedule a reconnect.
     */
    public void disconnect() {
        closing = true;
        postEmpty(messageHandler, MessageHandler.SOCKET_DISCONNECTED);
    }

    /**
     * Calls connect again without resetting the backoff or failed, so the toast appears at once if
     * a socket has opened or failed before.
     */
    public void retry() {
        connect();
    }

    /**
     * Behaves exactly as disconnect, so no reconnect follows it.
     */
    public void onDisconnectRequested() {
        disconnect();
    }

    public void closeVip() {
        chatScreen.closeVipScreen();
    }

    public void showVipDialog() {
        chatScreen.showCloseVipDialog();
    }

    /**
     * Closes the screen first, then reports the end of the event to the server at the end-event
     * URL.
     */
    public void endVipEvent() {
        closeVip();
        String url = resources.getEndVipEventUrl();
        Requests.closeVipEvent(url);
    }

    /**
     * Pairs the refresh with the server time stored by the latest non-closing refresh handled
     * before this message.
     */
    void applyRefresh(ForumRefresh refresh) {
        stage.updateContent(refresh, serverTime);
    }

    /**
     * Wraps the chat as a CHAT payload inside a TO_SERVER envelope carrying this controller's
     * source and the next sequence number, then serialises it to JSON and writes it to the socket.
     * It runs on MessageHandler through SEND_MESSAGE.
     */
    void sendChat(ForumChat chat) {
        ForumPayload payload = new ForumPayload();
        payload.setChat(chat);
        payload.setType("CHAT");
        ForumVUID vuid = new ForumVUID();
        // Post-increment: this chat takes the current value and the counter moves on. SOCKET_OPEN
        // resets it, so the first chat on a connection carries 0 and the next carries 1.
        vuid.setSequence(sequence++);
        vuid.setSource(source);
        ForumContent content = new ForumContent();
        content.setToServer(payload);
        content.setType("TO_SERVER");
        content.setVuid(vuid);
        String message = Parsers.convertToJson(content);
        socket.sendMessage(message);
        //  chats of the app owner update the stage caption,
        //  the others are appended to the chat view locally
        if ("API_OWNER".equals(login.getAccessLevel())) {
            stage.updateStageCaption(chat);
        } else {
            chatView.appendChat(chat);
        }
    }

    /**
     * Does nothing once closing is set. Otherwise it drops the socket reference, so the next
     * connection gets a fresh one, and leaves the timing to ReconnectHandler.
     */
    void scheduleReconnect() {
        if (!closing) {
            socket = null;
            reconnectHandler.scheduleReconnect();
        }
    }

    /**
     * Runs on MessageHandler for SOCKET_DATA_AVAILABLE. Only TO_CLIENT envelopes are handled, and
     * unknown inner types fall to the default case and are ignored. A JSON syntax error is
     * reported with a tracking ping and a log line instead of being thrown.
     */
    void handleSocketData(String data) {
        try {
            ForumContent content = Parsers.parseSocketData(ForumContent.class, data);
            // Parse incoming data from TO_CLIENT
            if ("TO_CLIENT".equals(content.getType())) {
                // Handle by chat type
                switch (content.getToClient().getType()) {
                    case "CHAT":
                        handleChat(content.getToClient());
                        break;
                    case "REFRESH":
                        handleRefresh(content.getToClient());
                        break;
                    case "CLEAR_STAGE":
                        handleClearStage(content.getToClient());
                        break;
                    case "CREATOR_ANSWER":
                        handleCreatorAnswer(content.getToClient());
                        break;
                    case "ERROR":
                        handleError(content.getToClient());
                        break;
                    default:
                        break;
                }
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            // can't parse the data from the socket
            Requests.sendTrackingPingForAppError(
                    60,
                    "Was not able to parse the socket payload"
            );
            Log.e(TAG, "Error handling the data from the Socket");
        }
    }

    /**
     * Any non-null payload closes the stage; its contents are not read.
     */
    void handleClearStage(ForumPayload payload) {
        if (payload != null) {
            postMessage(messageHandler, MessageHandler.CLOSE_STAGE_MESSAGE);
        }
    }

    /**
     * A refresh whose content id is "close socket" closes the VIP screen and leaves serverTime
     * unchanged. Any other refresh first stores the payload's server time, which applyRefresh then
     * passes on with it.
     */
    void handleRefresh(ForumPayload payload) {
        if (payload != null) {
            ForumRefresh refresh = payload.getRefresh();
            if (refresh != null) {
                if ("close socket".equals(refresh.getContentId())) {
                    // The Vip event is ending.
                    postRefresh(messageHandler, MessageHandler.CLOSE_METHOD, refresh);
                } else {
                    // this is a normal refresh for apply the data
                    this.serverTime = payload.getServerTime();
                    postRefresh(messageHandler, MessageHandler.REFRESH_MESSAGE, refresh);
                }
            }
        }
    }

    /**
     * Chats whose text StringUtils.isEmpty rejects are dropped. The rest take the payload's server
     * time as their timestamp before being queued, and the sender's access level picks the target.
     */
    void handleChat(ForumPayload payload) {
        if (payload != null) {
            ForumChat chat = payload.getChat();
            if (chat != null) {
                String text = chat.getText();
                if (!StringUtils.isEmpty(text)) {
                    chat.setTimeStamp(payload.getServerTime());
                    // chats from the app owner go to the stage
                    String accessLevel = chat.getUser().getAccessLevel();
                    if ("API_OWNER".equals(accessLevel)) {
                        postChat(messageHandler, MessageHandler.JUDGE_CHAT_MESSAGE, chat);
                    } else {
                        // the other chats go to the chat view
                        postChat(messageHandler, MessageHandler.CHAT_MESSAGE, chat);
                    }
                }
            }
        }
    }

    void handleCreatorAnswer(ForumPayload payload) {
        if (payload != null) {
            ForumAnswer answer = payload.getCreatorAnswer();
            if (answer != null) {
                postAnswer(messageHandler, MessageHandler.CREATOR_ANSWER, answer);
            }
        }
    }

    /**
     * Maps the server error code to a tracking code. Code 10 becomes 70; 20, 30, 40 and 50 pass
     * through unchanged; any other code is ignored, with no toast and no ping. For example, code
     * 30 posts ERROR_MESSAGE, which also tears down and reconnects the socket, and sends a
     * tracking ping with 30.
     */
    void handleError(ForumPayload payload) {
        if (payload != null && payload.getError() != null) {
            int errorCode = -1;
            switch (payload.getError().getCode()) {
                case 10:
                    errorCode = 70;
                    break;
                case 20:
                    errorCode = 20;
                    break;
                case 30:
                    errorCode = 30;
                    break;
                case 40:
                    errorCode = 40;
                    break;
                case 50:
                    errorCode = 50;
                    break;
                default:
                    break;
            }
            if (errorCode != -1) {
                postEmpty(messageHandler, MessageHandler.ERROR_MESSAGE);
                Requests.sendTrackingPingForAppError(errorCode, "");
            }
        }
    }

    /**
     * These lifecycle hooks are reached through the STARTED, ENDED and RESUMED codes, and their
     * bodies are empty.
     */
    void onStart() {

    }

    void onStop() {

    }

    void onResume() {
    }

    /**
     * SOCKET_OPEN enables the composer by calling onStageClosed, and SOCKET_CLOSED disables it
     * through onStageOpened.
     */
    void enableComposer() {
        composer.onStageClosed();
    }

    void disableComposer() {
        composer.onStageOpened();
    }

    private void startPing() {
        if (pingHandler != null) {
            pingHandler.start();
        }
    }

    /**
     * Returns ReconnectHandler to its starting state, so the next drop waits the random initial
     * delay instead of a doubled one.
     */
    private void resetReconnect() {
        if (reconnectHandler != null) {
            reconnectHandler.reset();
        }
    }

    /**
     * Stops the ping handler.
     */
    private void stopPing() {
        if (pingHandler != null) {
            pingHandler.stop();
        }
    }

    /**
     * Builds the controller from the three fragments' own callbacks. The composer gets the send
     * listener, and both the stage and the composer get the shared event listener, so sends and
     * reported events end up in MessageHandler. It does not connect; connect has to be called
     * afterwards.
     */
    public static ChatSocketController create(ForumChatFragment chatFragment,
                                              ComposerFragment composerFragment,
                                              StageFragment stageFragment,
                                              String source,
                                              NetworkResources resources,
                                              UserLogin login, VipLiveScreenView chatScreen) {
        ChatSocketController controller = new ChatSocketController(
                stageFragment.getStageContentController(),
                chatFragment.getLiveChatCallback(),
                composerFragment.getComposerListener(),
                source, resources, login, chatScreen);

        composerFragment.setComposerSendMessageListener(controller.getChatListener());
        ControllerEventListener controllerListener = controller.getControllerListener();
        stageFragment.setControllerEventsListener(controllerListener);
        composerFragment.setControllerEventsListener(controllerListener);

        return controller;
    }

    /**
     * Listener used to send messages to the socket.
     */
    public static class ChatSendListener implements ForumCallbacks.ForumChatListener {

        /**
         * Held weakly, so a composer that keeps this listener does not keep a discarded controller
         * alive; once the controller is collected, chats are dropped without notice.
         */
        final WeakReference<ChatSocketController> ownerRef;

        public ChatSendListener(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        /**
         * Queues the chat as SEND_MESSAGE instead of writing it here, so the socket write happens
         * on the handler thread.
         */
        @Override
        public void onChat(ForumChat chat) {
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                owner.postChat(owner.messageHandler, MessageHandler.SEND_MESSAGE, chat);
            }
        }
    }

    /**
     * Listens to events from the socket connection.
     */
    static class SocketCallback implements WebSocketAdapter.Callback {

        final WeakReference<ChatSocketController> ownerRef;

        public SocketCallback(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        /**
         * Text frames are handed to MessageHandler as SOCKET_DATA_AVAILABLE and parsed there.
         */
        @Override
        public void onStringAvailable(String s) {
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                owner.postString(owner.messageHandler, MessageHandler.SOCKET_DATA_AVAILABLE, s);
            }
        }

        @Override
        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, com.koushikdutta.async.ByteBufferList byteBufferList) {
        }

        @Override
        public void onPingReceived(String s) {
        }

        @Override
        public void onPongReceived(String s) {
        }

        /**
         * A failed attempt goes through ERROR_MESSAGE, which shows the toast and schedules the
         * next attempt with backoff.
         */
        @Override
        public void onCompleted(Exception e, boolean connected) {
            //  the connection attempt has finished
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                if (connected) {
                    owner.postEmpty(owner.messageHandler, MessageHandler.SOCKET_OPEN);
                } else {
                    //  the connection failed, start over
                    owner.postEmpty(owner.messageHandler, MessageHandler.ERROR_MESSAGE);
                }
            }
        }

        /**
         * Reconnection is driven by this event, because SOCKET_CLOSED schedules a reconnect unless
         * closing is set.
         */
        @Override
        public void onCloseCompletedCallback(Exception e) {
            //  socket closed
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                owner.postEmpty(owner.messageHandler, MessageHandler.SOCKET_CLOSED);
            }
        }

        @Override
        public void onEndCompletedCallback(Exception e) {
            // socket ended
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                owner.postEmpty(owner.messageHandler, MessageHandler.SOCKET_ENDED);
            }
        }

        @Override
        public void onWriteable() {
        }
    }

    /**
     * Handles the messages that come from the authentication.
     */
    static class TokenCallback extends RequestCallback {

        /**
         * The controller is passed as the request context and comes back as the context argument
         * of both callbacks, which cast it back.
         */
        public TokenCallback(ChatSocketController controller) {
            super(controller);
        }

        @Override
        public void onFailureCalled(ApiException error, Object context) {
            onTokenFailed(error, (ChatSocketController) context);
        }

        @Override
        public void onSuccessCalled(Object successObject, Object context) {
            connectSocket((Token) successObject, (ChatSocketController) context);
        }

        /**
         * Called when a chat has had successful authentication.
         *
         * @param token      Authentication token for the chat.
         * @param controller ChatSocketController to start the socket.
         */
        public void connectSocket(Token token, ChatSocketController controller) {
            // The token is stored before the socket is set up, and socket becomes the object that
            // setUp returns; later socket events arrive through socketCallback.
            controller.token = token.getToken();
            String appId = UserSettings.getInstance().getAppId();
            controller.socket = new WebSocket().setUp(
                    controller.resources.getSocketURL(),
                    controller.token, appId, controller.socketCallback);
        }

        /**
         * Called when the chat authentication has failed.
         *
         * @param error      Cause of the sign in failure.
         * @param controller ChatSocketController to notify.
         */
        public void onTokenFailed(ApiException error, ChatSocketController controller) {
            // A token failure takes the same ERROR_MESSAGE path as a failed socket, so it also
            // retries with backoff.
            controller.postEmpty(controller.messageHandler, MessageHandler.ERROR_MESSAGE);
            StringUtils.logError(error);
        }
    }

    /**
     * Handles the ping to the server.
     */
    static class PingHandler extends Handler {

        final WeakReference<ChatSocketController> ownerRef;
        /**
         * stop only sets this flag. The pending message is still delivered but neither pings nor
         * reschedules, which ends the chain.
         */
        private boolean stopped;

        public PingHandler(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected controller ends the chain. Otherwise one ping is sent and the next
            // message is queued 15 seconds later, so pings go out every 15 seconds until stopped.
            ChatSocketController owner = ownerRef.get();
            if (owner == null) {
                stopped = true;
            }
            if (!stopped) {
                sendPing(owner);
                // set to trigger again in 15 seconds
                sendMessageDelayed(obtainMessage(0), 15000L);
            }
        }

        /**
         * Stops the pings.
         */
        public void stop() {
            stopped = true;
        }

        /**
         * Starts the handler.
         */
        public void start() {
            // Clears the flag and pings at once; later pings follow every 15 seconds.
            stopped = false;
            sendEmptyMessage(0);
        }

        /**
         * Sends a ping to the socket.
         *
         * @param owner Controller with the socket to be pinged.
         */
        private void sendPing(ChatSocketController owner) {
            // Pings start only on SOCKET_OPEN and stop on SOCKET_CLOSED or an error, so socket is
            // expected to be set here.
            owner.socket.ping("ping");
        }
    }

    /**
     * Handles how often to reconnect to the chat.
     */
    static class ReconnectHandler extends Handler {

        final WeakReference<ChatSocketController> ownerRef;
        /**
         * Used only for the first schedule after reset, while stopped is still true.
         */
        private final int initialDelay;
        /**
         * Doubled after each connect this handler fires; drops before any socket opens wait 1, 2,
         * 4, then 8 seconds, and this class applies no cap.
         */
        int delaySeconds = 1;
        /**
         * Starts false, so the very first reconnect waits delaySeconds (1 second) rather than
         * initialDelay; reset sets it to true.
         */
        boolean stopped;

        public ReconnectHandler(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
            Random random = new Random();

            //  start waiting at a random interval between 1 and 5 seconds
            initialDelay = random.nextInt(5) + 1;
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected controller ends the retries. Otherwise connect runs and the next wait
            // doubles, while a message delivered after reset finds stopped set and does nothing.
            ChatSocketController owner = ownerRef.get();
            if (owner == null) {
                stopped = true;
            }
            if (!stopped) {
                owner.connect();
                delaySeconds *= 2;
            }
        }


        /**
         * Called when a socket opens. It neutralises a pending retry through stopped, and the next
         * drop restarts from initialDelay with delaySeconds back at 1.
         */
        public void reset() {
            stopped = true;
            delaySeconds = 1;
        }

        /**
         * Schedules the next time to try to reconnect.
         */
        public void scheduleReconnect() {
            // Worked example with initialDelay 3: after an open and a reset, the first drop waits
            // 3 seconds. The connect that follows doubles delaySeconds to 2, so the next drop
            // waits 2 seconds and the one after waits 4.
            int delay;
            if (!stopped) {
                delay = delaySeconds;
            } else {
                delay = initialDelay;
            }

            Log.i(TAG, "Reconnecting in " + delay + " seconds");

            // Cleared before posting so that the message is acted on when it arrives; a reset
            // after this point cancels it.
            stopped = false;

            // One connect at a time: the close of a socket dropped after an error schedules again.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay * 1000L);
        }
    }

    /**
     * Shows the error toast that connect deferred, unless an open or an error has set failed
     * during the 2-second wait.
     */
    static class ErrorToastHandler extends Handler {

        final WeakReference<ChatSocketController> ownerRef;

        public ErrorToastHandler(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatSocketController owner = ownerRef.get();
            if (owner != null && !owner.failed) {
                owner.chatScreen.setErrorToastVisibility(true);
            }
        }
    }


    /**
     * Single dispatcher for every code posted by the controller and its helpers, so all socket,
     * stage, chat view and composer work runs here one message at a time. This class never posts
     * HIDE_UI_MESSAGE, SHOW_UI_MESSAGE, STARTED, RESUMED or ENDED itself; they can arrive through
     * ControllerEventListener.reportError, which posts whatever code it is given.
     */
    static class MessageHandler extends Handler {

        /**
         * The composer received an answer in the response.
         */
        private static final int CREATOR_ANSWER = 22;
        /**
         * This is the socket open message.
         */
        private static final int SOCKET_OPEN = 0;
        /**
         * This is the socket close message.
         */
        private static final int SOCKET_CLOSED = 1;
        /**
         * This is the socket end message.
         */
        private static final int SOCKET_ENDED = 2;
        /**
         * Data has arrived from the socket.
         */
        private static final int SOCKET_DATA_AVAILABLE = 3;
        /**
         * This is the socket disconnection message.
         */
        private static final int SOCKET_DISCONNECTED = 4;
        private static final int STARTED = 11;
        private static final int RESUMED = 12;
        private static final int ENDED = 13;
        /**
         * This is the message for an error.
         */
        private static final int ERROR_MESSAGE = 14;
        /**
         * Sends the animation request to hide the ui.
         */
        private static final int HIDE_UI_MESSAGE = 15;
        /**
         * Sends the animation request to show the ui.
         */
        private static final int SHOW_UI_MESSAGE = 16;
        /**
         * Message to make updates from the socket.
         */
        private static final int REFRESH_MESSAGE = 20;
        /**
         * Message to make updates from chat from the app owner.
         */
        private static final int JUDGE_CHAT_MESSAGE = 21;
        /**
         * Message to close the stage.
         */
        private static final int CLOSE_STAGE_MESSAGE = 23;
        /**
         * Message to append some chats to the chat view.
         */
        private static final int CHAT_MESSAGE = 30;
        /**
         * Message to send a chat into the socket.
         */
        private static final int SEND_MESSAGE = 40;
        /**
         * Message to close the Vip screen.
         */
        private static final int CLOSE_METHOD = 5;
        private final WeakReference<ChatSocketController> ownerRef;

        public MessageHandler(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatSocketController controller = ownerRef.get();
            // Messages queued for a collected controller are dropped.
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case CREATOR_ANSWER:
                    //  the stage is updated to the creator's answer
                    controller.stage.updateStageAnswer((ForumAnswer) msg.obj, 0L);
                    break;
                case SOCKET_OPEN:
                    //  the socket is opened and ready for messages
                    controller.enableComposer();
                    controller.startPing();
                    controller.resetReconnect();
                    // Sequence numbers restart at 0 for every new connection.
                    controller.sequence = 0;
                    // Setting failed on a successful open is what stops a toast that connect
                    // deferred from showing, and it makes later connects show the toast at once.
                    controller.failed = true;
                    controller.chatScreen.setErrorToastVisibility(false);
                    break;
                case SOCKET_CLOSED:
                    //  it is time to reconnect to the server
                    controller.scheduleReconnect();
                    controller.disableComposer();
                    controller.stopPing();
                    break;
                case SOCKET_ENDED:
                    // SOCKET_ENDED and SOCKET_DISCONNECTED only close the socket; any reconnect
                    // waits for SOCKET_CLOSED.
                    if (controller.socket != null) {
                        controller.socket.close();
                    }
                    break;
                case SOCKET_DATA_AVAILABLE:
                    //  data has returned from the socket
                    controller.handleSocketData((String) msg.obj);
                    break;
                case SOCKET_DISCONNECTED:
                    if (controller.socket != null) {
                        controller.socket.close();
                    }
                    break;
                case HIDE_UI_MESSAGE:
                    //  hide the UI if requested
                    controller.chatScreen.startAnimation(false, new ChatAnimationListener(
                            controller.chatScreen, false));
                    break;
                case REFRESH_MESSAGE:
                    //  the stage has been updated
                    controller.applyRefresh((ForumRefresh) msg.obj);
                    break;
                case JUDGE_CHAT_MESSAGE:
                    //  chats from the app owner go to the stage instead of the chat window
                    controller.stage.updateStageCaption((ForumChat) msg.obj);
                    break;
                case CLOSE_METHOD:
                    // The event must be closed.
                    controller.closeVip();
                    break;
                case CHAT_MESSAGE:
                    //  chats for the chat view go here
                    controller.chatView.appendChat((ForumChat) msg.obj);
                    break;
                case SEND_MESSAGE:
                    //  message going into the socket's write queue
                    controller.sendChat((ForumChat) msg.obj);
                    break;
                case CLOSE_STAGE_MESSAGE:
                    controller.stage.closeStage();
                    break;
                case SHOW_UI_MESSAGE:
                    //  show the UI if requested
                    controller.chatScreen.startAnimation(true, new ChatAnimationListener(
                            controller.chatScreen, true));
                    break;
                case ERROR_MESSAGE:
                    //  something bad has happened
                    controller.failed = true;
                    controller.chatScreen.setErrorToastVisibility(true);
                    // The old connection stops pinging and is closed before it is dropped.
                    controller.stopPing();
                    if (controller.socket != null) {
                        controller.socket.close();
                    }
                    // The socket reference is set to null inside scheduleReconnect, after the
                    // close above.
                    controller.scheduleReconnect();
                    break;
                case ENDED:
                    controller.onStop();
                    break;
                case STARTED:
                    controller.onStart();
                    break;
                case RESUMED:
                    controller.onResume();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the chat when a hide animation starts and shows it when a show animation ends. The
     * view is held weakly, and nothing is done once it is gone.
     */
    public static class ChatAnimationListener implements Animation.AnimationListener {

        private WeakReference<VipLiveScreenView> viewRef;
        private boolean show;
        private VipLiveScreenView currentView;

        /**
         * Reloads currentView from the weak reference on every call, so each callback acts only on
         * a view that still exists.
         */
        private boolean hasView() {
            currentView = viewRef.get();
            return (currentView != null);
        }

        public ChatAnimationListener(VipLiveScreenView target, boolean show) {
            this.show = show;
            viewRef = new WeakReference<>(target);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (hasView()) {
                if (!show) {
                    currentView.hideChat();
                }
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (hasView()) {
                if (show) {
                    currentView.showChat();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Listens to events from the controller and decides what to do on the chat and socket.
     */
    public static class ControllerEventListener implements ForumCallbacks.ForumErrorListener {

        private final WeakReference<ChatSocketController> ownerRef;

        public ControllerEventListener(ChatSocketController controller) {
            ownerRef = new WeakReference<>(controller);
        }

        /**
         * The caller chooses the MessageHandler code, and a null data becomes an empty string, so
         * the posted message carries a String.
         */
        @Override
        public void reportError(int messageType, String data) {
            ChatSocketController owner = ownerRef.get();
            if (owner != null) {
                if (data == null) {
                    data = "";
                }
                owner.postString(owner.messageHandler, messageType, data);
            }
        }
    }

}
