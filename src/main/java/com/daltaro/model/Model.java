package com.daltaro.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.facebook.login.LoginManager;
import com.daltaro.AppConfig;
import com.daltaro.Screen2;
import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.VictoriousApp;
import com.daltaro.activities.LoginAndRegistrationPage;
import com.daltaro.vip.VipGate;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.ApiResponse;
import com.daltaro.net.BackendEndpoint;
import com.daltaro.net.DevicePreferencesRequest;
import com.daltaro.net.Requests;
import com.daltaro.parsers.AutoParser;
import com.daltaro.support.ApiException;
import com.daltaro.support.ErrorCode;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.thirdparty.customtabs.CustomTabActivityHelper;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.DeepLinkHelper;
import com.daltaro.utils.FileCacheWriter;
import com.daltaro.utils.PushNotifications;
import com.sileria.android.Resource;
import com.sileria.util.ParseException;
import com.sileria.util.TypedEventDispatcher;
import com.sileria.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Global application model.
 * Its main role is to work as an intermediate layer between Service requests and data receivers.
 * It stores all the data received from the server and notifies whoever wants with corresponding object.
 * For example, if model's LOGIN is successful it will get User object
 */
public class Model extends TypedEventDispatcher<Model.ModelListener, Model.Event> implements Stream.StreamListener {

    /**
     * A fresh random id is made per process. resetSessionId is independent of resetSession.
     */
    private static UUID sSessionId = UUID.randomUUID();
    private com.daltaro.model.festival.UserLogin userLogin;
    private Screen2 currentPage;
    private List<Alert> alerts;
    final Map<String, Stream> streams = new HashMap<>();
    private final Set<Component> components = new HashSet<>();
    private final Map<String, Screen> screens = new ArrayMap<>();
    private DevicePreferences devicePreferences;
    InitData initData;
    private boolean appInitComplete;
    private boolean registerSessionInBackground;
    private boolean sentInstallPing = false;

    /**
     * Breadcrumb from a related content overlay if provided
     */
    private String currentRelatedContentContext;

    /**
     * Victorious model listener.
     * Implement this interface to respond to a model change. In order to subscribe
     * for listening an instance of this class, do
     * <blockquote>
     * <code> Model.getInstance().addListener(modelListener); </code>
     * </blockquote>
     * In order to subscribe for listening some model changes, do the following (instead of once in the above)
     * <blockquote>
     * <code> Model.getInstance().addListener(modelListener, Model.Event.PAGE); </code>
     * </blockquote>
     * The listening can be stopped through <code> removeListener(modelListener) </code> with the model
     * instance.
     */
    public interface ModelListener {
        /**
         * Called when there are updates to the model.
         *
         * @param me     The object itself
         * @param event  model event
         * @param object some object related to the event
         */
        void onModelChanged(Model me, Event event, Object object);

        /**
         * Called when a request has failed.
         *
         * @param me    The object itself
         * @param event model event
         * @param cause the cause of the failure
         */
        void onModelFailure(Model me, Event event, Throwable cause);
    }

    /**
     * Used to define what kind of model event we are talking about.
     */
    public enum Event {
        ACCOUNT_UPDATE,
        ALERTS,
        HASHTAG_FOLLOWED,
        HASHTAG_UNFOLLOWED,
        INIT,
        LOGIN,
        LOGOUT,
        MAIN_STAGE,
        MARQUEE,
        NOTIFICATION_ACCESSED,
        PAGE,
        PUSH_NOTIFICATION_RECEIVED,
        SESSION_RESET,
        SEQUENCE_COMMENTED,
        SEQUENCE_CREATE,
        SEQUENCE_DELETE,
        SEQUENCE_LIKED,
        SEQUENCE_UNLIKED,
        STREAM,
        USER,
        USER_FOLLOWED,
        USER_UNFOLLOWED,
        DEEPLINK_START,
        VIEWED_CONTENT_CHANGED_VOTE,
        VIEWED_CONTENT_DELETED,
    }

    private static class ModelHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, under the JVM's
         * class-initialisation lock.
         */
        private static final Model INSTANCE = new Model();
    }

    /**
     * Create an instance of {@code Model} only inside this class
     */
    private Model() {
        super(ModelListener.class);
    }

    /**
     * @return the singleton {@code Model} instance
     */
    @Deprecated
    public static Model getInstance() {
        return ModelHolder.INSTANCE;
    }

    /**
     * @return the current user settings
     */
    public DevicePreferences getDevicePreferences() {
        return devicePreferences;
    }

    /**
     * @return the current user login object if the user is logged in or null otherwise
     */
    public com.daltaro.model.festival.UserLogin getUserLogin() {
        // The login is loaded lazily and kept in the field. A null read from the file cache is not
        // remembered, so the next call reads again.
        if (userLogin == null) {
            // Anonymous accounts get a fixed id and token from resources. This login is neither
            // persisted nor announced with USER.
            if (UserSettings.getInstance().getAccountType().equals("anonymous")) {
                Resources res = Resource.getResources();
                userLogin = new com.daltaro.model.festival.UserLogin();
                userLogin.setId(res.getString(R.string.anon_account_user_id));
                userLogin.setToken(res.getString(R.string.anon_account_user_token));
            } else {
                FileCacheWriter writer = new FileCacheWriter(VictoriousApp.getAppContext());
                userLogin = FileCacheWriter.readUserLogin(writer);
            }
        }

        return userLogin;
    }

    /**
     * @return the current user's auth token or null if the user is not logged in
     */
    public String getUserToken() {
        return isLoggedIn() ? userLogin.getToken() : null;
    }

    /**
     * @param userLogin the user login object related to the current login
     */
    public void setUserLogin(com.daltaro.model.festival.UserLogin userLogin) {
        FileCacheWriter writer = new FileCacheWriter(VictoriousApp.getAppContext());
        try {
            // Null deletes the stored login. If persisting fails, the error is only logged, and
            // the in-memory login and the USER notification still go ahead.
            if (userLogin == null) {
                FileCacheWriter.deleteUserLogin(writer);
            } else {
                FileCacheWriter.writeUserLogin(userLogin, writer);
            }
        } catch (IOException e) {
            StringUtils.logException(e);
        }
        this.userLogin = userLogin;
        notifyChange(Event.USER, userLogin);
    }

    /**
     * Helper method to help keep tract of the registration events in the background
     *
     * @param registerSessionInBackground - Boolean value whether the register event has happened, or is about to happen in the background.
     */
    public void setRegisterSessionInBackground(boolean registerSessionInBackground){
        this.registerSessionInBackground = registerSessionInBackground;
    }

    /**
     * Helper method to let other classes know whether the register event happened, or ever will happen in the background.
     *
     * @return - A boolean stating if the register event was ever in the background.
     */
    public boolean wasRegisterSessionEverInBackground(){
        return registerSessionInBackground;
    }

    /**
     * @return true for a logged user
     */
    public boolean isLoggedIn() {
        // Reads the field directly, not getUserLogin(). Until getUserLogin or setUserLogin has
        // filled it, this reports logged out even when a login is cached on disk. An empty token
        // also counts as logged out.
        return userLogin != null && !Utils.isEmpty(userLogin.getToken());
    }

    /**
     * @return alerts list
     */
    public List<Alert> getAlerts() {
        return alerts;
    }

    /**
     * @param alert alerts list to be added to model
     */
    public void setAlerts(List<Alert> alert) {
        alerts = alert;
        notifyChange(Event.ALERTS, alerts);
    }

    /**
     * Method just for notifying a {@link com.daltaro.model.MainStageAlert} to the listeners
     *
     * @param alert the alert to be shown
     */
    public void notifyMainStageAlert(MainStageAlert alert) {
        notifyChange(Event.MAIN_STAGE, alert);
    }

    /**
     * Change the top page to <code>newPage</code>.
     *
     * @param newPage the new top page
     */
    public void setCurrentPage(Screen2 newPage) {
        // Pages are compared by reference. Setting the same page again sends no PAGE event.
        if (currentPage != newPage) {
            currentPage = newPage;
            notifyChange(Event.PAGE, newPage);
        }
    }

    /**
     * Add the screen to the model using <code>id</code> as key
     *
     * @param id     the id key for the <code>Screen</code> object
     * @param screen the screen object to add to the model
     */
    public void addScreen(String id, Screen screen) {
        screens.put(id, screen);
        // Screens also go into the component set, so getComponent can find them.
        components.add(screen);
    }

    /**
     * Retrieve the screen object using key
     *
     * @param id key to retrieve the <code>Screen</code> object
     * @return the screen object
     */
    public Screen getScreen(String id) {
        return screens.get(id);
    }

    /**
     * @return screens collection
     */
    public List<Screen> getScreens() {
        return new ArrayList<>(screens.values());
    }

    /**
     * Add the component to the <code>Set</code> of components that the model handles
     *
     * @param component the component to add to the model
     */
    public void addComponent(Component component) {
        components.add(component);
    }

    /**
     * Iterate through the components to find the one that matches the component handler class
     *
     * @param handlerClass component handler class
     * @return the matching <code>Component</code> or <code>null</code> if none found
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T getComponent(Class<? extends ComponentAwareHandler> handlerClass) {
        for (Component component : components) {
            // The handler class must match exactly, so a subclass does not match. With several
            // matches, which one is returned depends on HashSet order.
            if (component.getHandler() == handlerClass) {
                return (T) component;
            }
        }

        return null;
    }

    /**
     * @return <code>InitData</code> object
     */
    public InitData getInitData() {
        return initData;
    }

    /**
     * @return whether or not the app initialization is complete
     */
    public boolean isAppInitComplete() {
        return appInitComplete;
    }

    public void setAppInitComplete() {
        appInitComplete = true;
    }

    /**
     * Load initialization data from the local cache or from the server. If fresh cached data is
     * found, it is delivered to the init callback synchronously and the latest init data is still
     * requested from the server.
     *
     * @return the <code>Cancelable</code> reference of the init data request
     */
    public Cancelable loadInitData() {
        InitCallback req = new InitCallback();

        // The DEV backend always bypasses the cache.
        if (UserSettings.getInstance().getBackend() == BackendEndpoint.DEV) {
            return Requests.getTemplateInitData(req);
        } else {
            FileCacheWriter dbManager = new FileCacheWriter(VictoriousApp.getAppContext());
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor cursor = FileCacheWriter.queryInitData(db);

            try {
                // if cache is empty or outdated get the latest init data from network
                if (cursor.getCount() == 0) {
                    return Requests.getTemplateInitData(req);
                }

                // Only the first row of the query result is used.
                cursor.moveToFirst();

                // "stored" is compared against seconds, not milliseconds. A row stored at 1000 is
                // served until the clock reaches 87400 (1000 + 86400, one day) and is refetched
                // from then on.
                long storedTime = cursor.getLong(cursor.getColumnIndex("stored"));

                // cached data is valid for one day
                if ((System.currentTimeMillis() / 1000) >= storedTime + 86400L) {
                    return Requests.getTemplateInitData(req);
                }

                // otherwise get data from cache
                final String data = cursor.getString(cursor.getColumnIndex("data"));
                // A ParseException here falls through to the network request with the callback. A
                // parse that yields no data takes the else branch, which does the same.
                InitData init = parseInitData(data);

                // The refresh below is issued without the InitCallback, so its response does not
                // set initData or fire INIT from this method.
                if (init != null) {
                    // A usable cached value reaches the InitCallback synchronously, before this
                    // method returns. INIT listeners are notified during the loadInitData call
                    // itself.
                    req.onSuccess(init);
                    // even if we show the cached data we still request the latest init data
                    return Requests.getTemplateInitData();
                } else {
                    return Requests.getTemplateInitData(req);
                }
            } catch (ParseException e) {
                return Requests.getTemplateInitData(req);
            } finally {
                // Runs on every return path, after the request has already been issued. Cursor and
                // database are closed whether the data came from the cache or not.
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Custom parser for InitData.
     *
     * @param data the json encoded InitData
     * @return the model object
     * @throws ParseException if there is an error parsing the <code>data</code>
     */
    InitData parseInitData(String data) throws ParseException {
        AutoParser<InitData> p = new AutoParser<>(InitData.class);
        ApiResponse<InitData> apiResp = p.parse(data);

        return apiResp != null ? apiResp.getData() : null;
    }

    /**
     * Attempt to sign in using email and password.
     */
    public Cancelable login(String emailOrHandle, String password) {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.LOGIN_EMAIL);
        LoginCallback req = new LoginCallback("default", false);
        return Requests.login(req, emailOrHandle, password);
    }

    /**
     * Register a new user.
     */
    public Cancelable register(com.daltaro.model.festival.User user) {
        String url = ComponentFacade.getNetworkResources().getAccountCreateURL();
        LoginCallback req = new LoginCallback("default", true);
        return Requests.createAccount(req, user, url);
    }

    /**
     * Reset the password using a reset code.
     */
    public Cancelable resetPwd(String resetCode, String password, String passwordConfirm) {
        LoginCallback req = new LoginCallback("default", false);
        return Requests.resetPwd(req, resetCode, password, passwordConfirm);
    }

    /**
     * Perform Account Update
     */
    public Cancelable updateAccount(com.daltaro.model.festival.User user) {
        String url = getInitData().getNetworkResources().getAccountUpdateURL();
        AccountUpdateCallback req = new AccountUpdateCallback();

        return Requests.updateAccount(req, user, url);
    }

    /**
     * Sign in using Facebook.
     */
    public Cancelable loginFacebook(String accessToken) {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.LOGIN_FACEBOOK);
        LoginCallback req = new LoginCallback("facebook", false);
        return Requests.facebookLogin(req, accessToken);
    }

    /**
     * Register using Facebook.
     */
    public Cancelable registerFacebook(String accessToken) {
        LoginCallback req = new LoginCallback("facebook", true);
        return Requests.createAccountViaFacebook(req, accessToken);
    }

    /**
     * Sign in using Twitter.
     */
    public Cancelable loginTwitter(String twitToken, String twitSecret, String twitId) {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.LOGIN_TWITTER);
        LoginCallback req = new LoginCallback("twitter", false);
        return Requests.twitterLogin(req, twitToken, twitSecret, twitId);
    }

    /**
     * Register using Twitter.
     */
    public Cancelable registerTwitter(String twitToken, String twitSecret, String twitId) {
        LoginCallback req = new LoginCallback("twitter", true);
        return Requests.createAccountViaTwitter(req, twitToken, twitSecret, twitId);
    }

    /**
     * @return the {@code Cancelable} handle for the device preferences fetch
     */
    public Cancelable loadDevicePreferences() {
        return Requests.getDevicePreferences(new DevicePreferencesCallback());
    }

    private CustomTabsSession customTabSession;
    private ArrayList<CustomTabsCallback> customTabsCallbacksList = new ArrayList<>();

    public void startCustomTabsSession(Context context) {
        final CustomTabActivityHelper customTabActivityHelper = new CustomTabActivityHelper();
        customTabActivityHelper.setConnectionCallback(new CustomTabActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                // The session is null until the service connects and again after it disconnects.
                // Navigation events are fanned out to every registered callback.
                customTabSession = customTabActivityHelper.getSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        int size = customTabsCallbacksList.size();
                        for (int i = 0; i < size; i++) {
                            customTabsCallbacksList.get(i).onNavigationEvent(navigationEvent, extras);
                        }
                    }
                });
            }

            @Override
            public void onCustomTabsDisconnected() {
                customTabSession = null;
            }
        });
        customTabActivityHelper.connect(context);
    }

    public CustomTabsSession getChromeCustomTabsSession() {
        return customTabSession;
    }

    /**
     * The components that want to use the data provided by a specific <code>Stream</code> need to call
     * this method to get tracked using the model. The model stores the stream reference under the
     * identifier <code>key</code> so that the component can use it later to retrieve the actual data.
     *
     * @param key the identifier used to store a stream reference into the model
     * @param path the request path to be passed to the stream object
     * @param type the <code>Stream</code> data type (feed, hashtag)
     * @return the Stream object stored under <code>key</code>, created and registered if it
     * was not in the model yet
     */
    public Stream loadStream(String key, String path, String type) {
        // not sure this needs to be synchronized
        Stream stream = streams.get(key);

        // The key alone identifies a stream. A later call with the same key returns the first
        // stream, whatever path or type it passes. The model subscribes only once, when the stream
        // is created.
        if (stream == null) {
            if (type.equals("feed")) {
                stream = new Stream<>(key, path, type);
            } else {
                stream = new Stream<>(key, path, type);
            }

            streams.put(key, stream);
            stream.addListener(this);
        }

        return stream;
    }

    private void notifyChange(Event event) {
        notifyChange(event, null);
    }

    /**
     * A common API for each class that sends model notifications.
     *
     * @param event the notification type
     * @param obj   the object related to the notification
     */
    void notifyChange(Event event, Object obj) {
        Object[] listeners = this.listeners.getListenerList();

        // Listener entries are read in pairs, with the event key at the even index and the
        // listener at the odd one. The walk goes from the last pair down to index 0. A null key
        // matches every event, so a listener added without an event gets all notifications, and
        // one added with an event gets only that event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == event || listeners[i] == null) {
                ((ModelListener) listeners[i + 1]).onModelChanged(this, event, obj);
            }
        }
    }

    /**
     * Notifies listeners of an error.
     *
     * @param event     the notification type
     * @param throwable the cause of the error
     */
    void notifyError(Event event, Throwable throwable) {
        Object[] listeners = this.listeners.getListenerList();

        // Same pair walk as notifyChange. A listener added without an event also gets every
        // failure.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == event || listeners[i] == null) {
                ((ModelListener) listeners[i + 1]).onModelFailure(this, event, throwable);
            }
        }
    }

    /*------------------------------ stream listener ------------------------------*/
    /**
     * Called when a stream has received a new set of data. Every screen that is using
     * the model as a mediator is notified to refresh their view.
     *
     * @param socialStream the stream with the newly received set of data
     */
    @Override
    public void onStreamChanged(Stream socialStream) {
        notifyChange(Event.STREAM, socialStream);

        // Page 1 also refreshes the marquee, and always after the STREAM notification.
        if (socialStream.getStreamPage() == 1) {
            notifyChange(Event.MARQUEE, socialStream);
        }

    }

    @Override
    public void onStreamFailure(ApiException cause) {
        notifyError(Event.STREAM, cause);
    }

    /*------------------------------ stream listener ------------------------------*/

    @Deprecated
    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    static class InitCallback implements ResponseCallback<InitData> {
        Model mModel = Model.getInstance();
        UserSettings prefs = UserSettings.getInstance();
        /**
         * The new-install flag and referrer are read once, when the callback is constructed at the
         * start of loadInitData, not when the response arrives.
         */
        boolean mIsNewInstall = prefs.isNewInstall();
        String mReferrer = prefs.getReferrer();

        @Override
        public void onSuccess(InitData obj) {
            // initData is assigned before INIT fires, so listeners can read getInitData() from
            // inside the notification.
            mModel.initData = obj;
            mModel.notifyChange(Event.INIT, obj);
            // sentInstallPing lives on the singleton, so the install ping goes out at most once
            // per process even when several InitCallbacks succeed.
            if (!mModel.sentInstallPing && mIsNewInstall) {
                mModel.sentInstallPing = true;
                Requests.sendTrackingPingWithReferrer(mModel.initData.getTracking().getInstall(), mReferrer);
            }
        }

        @Override
        public void onFailure(ApiException cause) {
            mModel.notifyError(Event.INIT, cause);
            StringUtils.logException(cause);
        }
    }

    public void logout() {
        Requests.logout(new LogoutCallback());
    }

    public void resetSession() {
        UserSettings prefs = UserSettings.getInstance();

        // A no-op when there is no token init time, so repeated calls fire SESSION_RESET only once
        // until a new login sets it again.
        if (prefs.getTokenInit() != 0) {
            prefs.clearTokenInit();
            appInitComplete = false;
            notifyChange(Event.SESSION_RESET);
        }
    }

    private void clearUser() {
        UserSettings prefs = UserSettings.getInstance();
        // Preferences and the Facebook session are cleared before setUserLogin(null). That call
        // fires USER with null, and only after it does LOGOUT fire.
        DeepLinkHelper.clearPendingLink();
        prefs.clearTokenInit();

        prefs.setTwitterToken(null);
        prefs.setSecretToken(null);
        prefs.setTwitterFriendsToken(null);
        prefs.setFriendsSecretToken(null);
        prefs.setAccountType("default");
        prefs.setAutoLogin(false);

        LoginManager.getInstance().logOut();

        setUserLogin(null);

        notifyChange(Event.LOGOUT);
    }

    private class LogoutCallback implements ResponseCallback<Object> {
        @Override
        public void onSuccess(Object obj) {
            clearUser();
        }

        @Override
        public void onFailure(ApiException cause) {
            notifyError(Event.LOGOUT, cause);

            // An invalid-user failure still clears the local session. Listeners then see the
            // LOGOUT failure followed by USER(null) and a LOGOUT change.
            if (cause.getError().getCode() == ErrorCode.INVALID_USER.getCode()) {
                clearUser();
            }

            StringUtils.logException(cause);
        }
    }

    private class LoginCallback implements ResponseCallback<com.daltaro.model.festival.UserLogin> {
        private String mAccountType;
        private boolean mIsRegistering;

        public LoginCallback(String accountType, boolean isRegistering) {
            mAccountType = accountType;
            mIsRegistering = isRegistering;
        }

        @Override
        public void onSuccess(com.daltaro.model.festival.UserLogin obj) {
            // Every preference and the preview are set before setUserLogin. This way the persisted
            // login and the USER listeners see the final state, and USER fires before LOGIN.
            PushNotifications.registerDeviceForPush();

            Uri deferredUri = DeepLinkHelper.getPendingUri();
            // retrieve and attach a preview object if DeepLinkHelper has an Uri to be resolved
            if (deferredUri != null) {
                obj.setPreview(com.daltaro.model.festival.User.initializePreview(deferredUri.toString()));
            }
            UserSettings prefs = UserSettings.getInstance();
            prefs.setAccountType(mAccountType);
            prefs.setTokenInitNow();
            prefs.setAutoLogin(true);

            setUserLogin(obj);
            notifyChange(Event.LOGIN, obj);

            // If the registration wasn't happening in the background, and we also haven't tracked the
            // time for it, now that the login succeeded, track it out.
            if (mIsRegistering && !wasRegisterSessionEverInBackground()) {
                // getInitData() must already be loaded here. The registration timing ping is sent
                // only for registrations that were never flagged as running in the background.
                Requests.sendTrackingPingWithSessionTime(getInitData().getTracking().getRegistrationEnd(),
                        LoginAndRegistrationPage.consumeElapsedMillis());
            }

            // The background flag is cleared after every successful login, so it does not carry
            // into the next registration.
            setRegisterSessionInBackground(false);

            loadDevicePreferences();

            String url = ComponentFacade.getNetworkResources().getUserInfoURL();
            Requests.getUserDetails(new UserCallback(Model.getInstance()), url, obj.getId());
        }

        @Override
        public void onFailure(ApiException cause) {
            notifyError(Event.LOGIN, cause);

            StringUtils.logException(cause);

            // fall back to the stored login for social accounts
            switch (mAccountType) {
                // Email/handle logins do not fall back. A failed Facebook or Twitter login retries
                // with the stored login, so LOGIN listeners may get a failure followed by a LOGIN
                // change.
                case "default":
                    break;

                case "facebook":
                    loginFallback();
                    break;

                case "twitter":
                    loginFallback();
                    break;

            }
        }
    }

    /**
     * Stores the updated account and notifies the listeners.
     */
    private class AccountUpdateCallback implements ResponseCallback<com.daltaro.model.festival.UserLogin> {
        @Override
        public void onSuccess(final com.daltaro.model.festival.UserLogin obj) {
            Uri deferredUri = DeepLinkHelper.getPendingUri();
            // retrieve and attach a preview object if DeepLinkHelper has an Uri to be resolved
            if (deferredUri != null) {
                obj.setPreview(com.daltaro.model.festival.User.initializePreview(deferredUri.toString()));
            }
            // Check for an existing password value and attach it to response value if exists
            String password = userLogin.getPassword();
            // Relies on a current userLogin, which is dereferenced above. The current password is
            // carried onto the updated login only when it is non-empty.
            if (password != null && !password.isEmpty()) {
                obj.setPassword(password);
            }
            // keep the current auth token on the updated login
            obj.setToken(getUserToken());
            // The login's token is replaced with the current one. If isLoggedIn() is false, that
            // value is null.
            setUserLogin(obj);
            // The Handler below binds to the calling thread's Looper, so this callback must run on
            // a thread that has one. The user details are reloaded 5000 ms (5 s) later.
            notifyChange(Event.ACCOUNT_UPDATE, obj);

            // reload the user details after a delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    String url = ComponentFacade.getNetworkResources().getUserInfoURL();
                    Requests.getUserDetails(new UserCallback(Model.getInstance()), url, obj.getId());
                }
            }, 5000);
        }

        @Override
        public void onFailure(ApiException cause) {
            notifyError(Event.ACCOUNT_UPDATE, cause);
            StringUtils.logException(cause);
        }
    }

    private class DevicePreferencesCallback implements ResponseCallback<DevicePreferences> {
        @Override
        public void onSuccess(DevicePreferences obj) {
            // On failure the previous preferences, possibly null, stay in place.
            devicePreferences = obj;
        }

        @Override
        public void onFailure(ApiException cause) {
            StringUtils.logException(cause);
        }
    }

    /**
     * In case background app update went wrong (like Facebook or Twitter failed to relogin using the
     * corresponding social token), we allow to log in the user with the last stored account.
     *
     * @return true if relogin has been performed successfully
     */
    public boolean loginFallback() {
        boolean isReloggedIn = reuseToken();
        // Device preferences are reloaded whether or not the stored login could be reused.
        loadDevicePreferences();
        if (isReloggedIn) {
            notifyChange(Event.LOGIN);
        }
        return isReloggedIn;
    }

    /**
     * It re-loads the user login from the stored file and restores it as the current login
     *
     * @return true token re-use succeeded
     */
    private boolean reuseToken() {
        boolean isLoggedIn = false;
        com.daltaro.model.festival.UserLogin login = getUserLogin();

        // Only a non-null token is required, so an empty token still returns true here while
        // isLoggedIn() reports false. Success re-persists the login and fires USER.
        if (login != null && login.getToken() != null) {
            setUserLogin(login);
            isLoggedIn = true;
        }

        return isLoggedIn;
    }

    /**
     * Gets a session id for the current user session
     *
     * @return a UUID that represents the session
     */
    public static UUID getSessionId() {
        return sSessionId;
    }

    /**
     * Resets the session
     */
    public static void resetSessionId() {
        sSessionId = UUID.randomUUID();
    }

    private class DevicePreferencesUpdateCallback implements ResponseCallback<DevicePreferences> {
        @Override
        public void onSuccess(DevicePreferences obj) {
        }

        @Override
        public void onFailure(ApiException cause) {
            StringUtils.logException(cause);
            Toast.makeText(VictoriousApp.getAppContext(), R.string.error_updating_preferences, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Persists a DevicePreferences object ot the backend and updates it locally
     *
     * @param prefType the enum for the preference type
     * @param enabled  the enabled state to save
     */
    public void updatePreference(DevicePreferencesRequest.Type prefType, boolean enabled) {
        // devicePreferences must already be loaded by loadDevicePreferences. A type without a case
        // changes nothing locally but is still sent.
        switch (prefType) {
            case notification_creator_post:
                devicePreferences.setNotificationCreatorPost(enabled);
                break;
            case notification_comment_post:
                devicePreferences.setNotificationCommentPost(enabled);
                break;
            case notification_follow_post:
                devicePreferences.setNotificationFollowPost(enabled);
                break;
            case notification_private_message:
                devicePreferences.setNotificationPrivateMessage(enabled);
                break;
            case notification_new_follower:
                devicePreferences.setNotificationNewFollower(enabled);
                break;
            case notification_tag_post:
                devicePreferences.setNotificationTagPost(enabled);
                break;
            case notification_mention:
                devicePreferences.setNotificationMention(enabled);
                break;
            case notification_like_post:
                devicePreferences.setNotificationLikePost(enabled);
                break;
        }

        // The local value is changed before the request. On failure it is not reverted, and the
        // user only sees a toast.
        DevicePreferencesUpdateCallback req = new DevicePreferencesUpdateCallback();
        Requests.updateDevicePreferences(req, devicePreferences);
    }

    /**
     * Removes the sequence with the given id from the streams of the model.
     *
     * @param key identifier
     */
    void removeSequence(String key) {
        if (streams != null) {
            for (Map.Entry<String, Stream> item : streams.entrySet()) {
                Stream stream = item.getValue();
                if (stream != null && stream.getStreamData() != null) {
                    Iterator<AbstractSequence> iterator = stream.getStreamData().iterator();
                    while (iterator.hasNext()) {
                        AbstractSequence sequence = iterator.next();
                        // At most the first matching sequence is removed from each stream. No
                        // listener is notified here, and callers fire their own event.
                        if (sequence.getId() != null && sequence.getId().equals(key)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Method called when a sequence is created. Notifies the listeners about it.
     */
    public void sequenceCreateNotification() {
        notifyChange(Event.SEQUENCE_CREATE);
    }

    /**
     * Removes the sequence with corresponding ({@code id}) from streams and notify any interested entity
     * in order to proceed accordingly
     *
     * @param id of the removed sequence.
     */
    public void sequenceDeletedNotification(String id) {
        // Removal happens before SEQUENCE_DELETE, so listeners already see streams without the
        // sequence.
        removeSequence(id);
        notifyChange(Event.SEQUENCE_DELETE, id);
    }

    /**
     * Method called when notification has been accessed
     */
    public void notificationAccessed() {
        notifyChange(Event.NOTIFICATION_ACCESSED);
    }

    /**
     * Notifies listeners that some contextual changed has occurred.
     *
     * @param eventType The notification type. Should only be one of the following: SEQUENCE_COMMENTED, SEQUENCE_LIKED, SEQUENCE_UNLIKED, USER_FOLLOWED, USER_UNFOLLOWED.
     * @param target    An identifier for the contextual object. I.e. the sequenceId, or userId.
     * @deprecated in favor of
     *             {@link Model#notifyViewedContentChanged(Event, ViewedContent)}
     *             {@link Model#notifyUserChanged(Event, String)}
     *             {@link Model#notifyHashtagChanged(Event, String)}
     */
    @Deprecated
    public void notifySequenceChanged(Event eventType, String target) {
        notifyChange(eventType, target);
    }

    /**
     * Notifies listeners that ViewedContent has changed
     *
     * @param eventType     will be one of the following:
     *                      {@link Event#VIEWED_CONTENT_CHANGED_VOTE},
     *                      {@link Event#SEQUENCE_COMMENTED},
     *                      {@link Event#SEQUENCE_LIKED},
     *                      {@link Event#SEQUENCE_UNLIKED}
     * @param viewedContent viewedContent that has changed
     */
    public void notifyViewedContentChanged(Event eventType, ViewedContent viewedContent) {
        notifyChange(eventType, viewedContent);
    }

    /**
     * Notifies listeners that a user has changed
     *
     * @param eventType will be one of the following:
     *                  {@link Event#USER_FOLLOWED},
     *                  {@link Event#USER_UNFOLLOWED}
     * @param userId    id of the user
     */
    public void notifyUserChanged(Event eventType, String userId) {
        notifyChange(eventType, userId);
    }

    /**
     * Notifies listeners that a hashtag has changed
     *
     * @param eventType will be one of the following:
     *                  {@link Event#HASHTAG_FOLLOWED},
     *                  {@link Event#HASHTAG_UNFOLLOWED},
     * @param tag       name of the hashtag
     */
    public void notifyHashtagChanged(Event eventType, String tag) {
        notifyChange(eventType, tag);
    }

    /**
     * Notifies listeners that a push notification was received
     *
     * @param pushNotification the received notification
     */
    public void notifyPushNotificationReceived(PushNotification pushNotification) {
        notifyChange(Event.PUSH_NOTIFICATION_RECEIVED, pushNotification);
    }

    /**
     * returns true if we show age gate and user is anonymous
     */
    public boolean isAnonAccount() {
        // Parsed as (initData loaded && age gate enabled) ? anonymous check : false.
        return getInitData() != null && AppConfig.AGE_GATE_ENABLED ? UserSettings.getInstance().getAccountType().equals("anonymous") : false;
    }

    private static class UserCallback extends RequestCallback<com.daltaro.model.festival.UserLogin, Model> {
        public UserCallback(Model obj) {
            super(obj);
        }

        @Override
        public void onSuccessCalled(com.daltaro.model.festival.UserLogin obj, Model mod) {
            // Billing is set up only when VIP is enabled and the user has an inactive VIP record.
            if (ComponentFacade.isVipEnabled() && obj.getVip() != null && !obj.getVip().isActive()) {
                VipGate.initBilling();
            }
        }

        @Override
        protected void onFailureCalled(ApiException cause, Model mod) {
            StringUtils.logException(cause);
        }
    }

    public void sendColdStartEvent(){
        notifyChange(Event.DEEPLINK_START);
    }

}
