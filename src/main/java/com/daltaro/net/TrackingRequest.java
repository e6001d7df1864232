/*
 * Builds GET requests that report tracking events, each to an address made from a template
 * tracking URL. Each static factory but one fills some of the template's %%NAME%% placeholders
 * through a UriParser chain and calls parse(), which deletes any placeholder left unfilled; the
 * remaining factory takes its URL from ChatRoomTracker instead. The private constructor stores the
 * finished URL whole for prepareUrlString and passes its encoded path to setRequestUri.
 * processData discards the response body and returns null. The class also declares the client
 * error codes that createAppErrorTrackingRequest writes into the URL.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.annotation.IntDef;

import com.android.volley.ParseError;
import com.daltaro.utils.ChatRoomTracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackingRequest extends GetRequest<Void> {

    public static final String TRACKING_API = "/api/tracking";

    /**
     * Complete URL after substitution; prepareUrlString returns it unchanged, so the request goes
     * to exactly this address, with its scheme, host and query.
     */
    private String monitoringUrl;


    /**
     * Private, so each instance comes from a factory that has already built the URL through
     * UriParser.parse or ChatRoomTracker.buildUri.
     */
    private TrackingRequest(String url) {
        super(Object.class, true);

        monitoringUrl = url;
        setRequestUri(Uri.parse(url).getEncodedPath());
    }

    /**
     * Fills LOAD_TIME and the view time. VIEW_TIME shares its placeholder with TIME_CURRENT, so
     * the view time only appears if the template contains %%TIME_CURRENT%%.
     */
    public static TrackingRequest createVideoStopTrackingRequest(String trackingUrl, long loadTime, long viewTime) {
        String url = new UriParser(trackingUrl).loadTime(loadTime).viewTime(viewTime).parse();
        return new TrackingRequest(url);
    }

    /**
     * A null notification id puts nothing, so parse deletes %%NOTIF_ID%% from the URL.
     */
    public static TrackingRequest createNotificationTrackingRequest(String trackingUrl, String notifId) {
        String url = new UriParser(trackingUrl).notificationId(notifId).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createAppErrorTrackingRequest(String trackingUrl, int errorType, String details) {
        String url = new UriParser(trackingUrl).errorType(errorType).errorDetails(details).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createSessionTimeRequest(String trackingUrl, int sessionTime) {
        String url = new UriParser(trackingUrl).sessionTime(sessionTime).parse();
        return new TrackingRequest(url);
    }

    /**
     * roomId is skipped when null or empty; its placeholder is then deleted, and the URL comes out
     * as the two-argument form would build it.
     */
    public static TrackingRequest createSessionTimeRequest(String trackingUrl, String roomId, int sessionTime) {
        String url = new UriParser(trackingUrl).roomId(roomId).sessionTime(sessionTime).parse();
        return new TrackingRequest(url);
    }

    /**
     * A null parent id is skipped and its placeholder removed by parse.
     */
    public static TrackingRequest createParentIdRequest(String trackingUrl, String parentContentId) {
        String url = new UriParser(trackingUrl).parentContentId(parentContentId).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createParentIdAndContextRequest(String trackingUrl, String parentContentId, String context) {
        String url = new UriParser(trackingUrl).parentContentId(parentContentId).context(context).parse();
        return new TrackingRequest(url);
    }

    /**
     * The whole URL build is delegated to the ChatRoomTracker singleton; no UriParser pass runs
     * here.
     */
    public static TrackingRequest createRoomIdAndTriggerAndContentIdRequest(String trackingUrl) {
        String url = ChatRoomTracker.getInstance().buildUri(trackingUrl);
        return new TrackingRequest(url);
    }

    public static TrackingRequest createParentIdAndContextRequest(String trackingUrl,
            String parentContentId, String context, String roomId) {
        String url = new UriParser(trackingUrl).parentContentId(parentContentId).context(context)
                .roomId(roomId).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createContentTrackingRequest(String trackingUrl) {
        String url = new UriParser(trackingUrl).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createInstallReferrerRequest(String trackingUrl, String referrer) {
        String url = new UriParser(trackingUrl).referrer(referrer).parse();
        return new TrackingRequest(url);
    }

    /**
     * sessionTime is written even when 0; the screen and account type setters store their encoded
     * values without a null check.
     */
    public static TrackingRequest createTrackingRequestWithScreenAndAccountType(String trackingUrl, int sessionTime, String screenType,
            String accountType) {
        String url = new UriParser(trackingUrl).sessionTime(sessionTime).screenType(screenType).accountType(accountType).parse();
        return new TrackingRequest(url);
    }

    /**
     * The content id fills %%STREAM_ID%%, not %%CONTENT_ID%%; a null id leaves that placeholder to
     * be deleted.
     */
    public static TrackingRequest createTrackingRequestForImageViewStart(String trackingUrl, String contentId) {
        final String url = new UriParser(trackingUrl)
                .streamId(contentId)
                .parse();

        return new TrackingRequest(url);
    }

    /**
     * Numbers and booleans are always written, booleans as true or false; only a null contentId is
     * skipped. viewTime lands in %%TIME_CURRENT%%.
     */
    public static TrackingRequest createTrackingRequestForVideoViewStart(String trackingUrl, String contentId, long loadTime, long viewTime,
            boolean connectivity, int volumeLevel, boolean autoPlay) {
        final String url = new UriParser(trackingUrl)
                .streamId(contentId)
                .loadTime(loadTime)
                .viewTime(viewTime)
                .connectivity(connectivity)
                .volumeLevel(volumeLevel)
                .autoPlay(autoPlay)
                .parse();

        return new TrackingRequest(url);
    }

    public static TrackingRequest createPingTrackingRequest(String trackingUrl) {
        final String url = new UriParser(trackingUrl).parse();
        return new TrackingRequest(url);
    }

    public static TrackingRequest createComponentViewTrackingRequest(String url) {
        return createPingTrackingRequest(url);
    }

    public static TrackingRequest createComponentViewTrackingRequest(String trackingUrl, String roomId){
        final String url = new UriParser(trackingUrl).roomId(roomId).parse();
        return createPingTrackingRequest(url);
    }

    @Override
    protected String prepareUrlString() {
        return monitoringUrl;
    }

    @Override
    protected Void processData(String body) throws ParseError {
        // The response body is ignored
        return null;
    }

    public enum AccountType {
        FACEBOOK,
        TWITTER,
        EMAIL,
        UNKNOWN
    }

    /**
     * Codes are grouped in numeric bands rather than declared in order: 1 to 14, 20 to 70 in tens,
     * 110, 210 to 260, 300 to 301 and 400 to 405. Check the existing values before adding one, so
     * no value is used twice.
     */
    public static final int CLIENT_ERROR_UNKNOWN = -1;

    public static final int CLIENT_ERROR_FACEBOOK = 1;
    public static final int CLIENT_ERROR_TWITTER = 2;
    public static final int CLIENT_ERROR_LEVELUP_MISSING_ANIMATIONBADGE = 3;
    public static final int CLIENT_ERROR_ACHIEVEMENT_MISSING_ANIMATIONBADGE = 4;
    public static final int CLIENT_ERROR_STATICPROFILEHEADER_MISSING_ANIMATIONBADGE = 5;
    public static final int CLIENT_ERROR_ALERT_HAS_USER_BUT_NO_FANLOYALTY = 6;
    public static final int CLIENT_ERROR_MISSING_CURRENT_USER_PROFILE_SCREEN = 7;
    public static final int CLIENT_ERROR_MISSING_TROPHY_CASE_SCREEN = 8;
    public static final int CLIENT_ERROR_ALERT_HAS_NULL_USER = 9;
    public static final int CLIENT_ERROR_MISSING_TROPHY_CASE_ICON = 10;
    public static final int CLIENT_ERROR_MISSING_USER_UNLOCKEDACHIEVEMENTS = 11;
    public static final int CLIENT_ERROR_TROPHYSCREEN_HAS_NO_ACHIEVEMENTS = 12;
    public static final int CLIENT_ERROR_CHECK_INVARIANTS_FAILED = 13;
    public static final int CLIENT_ERROR_START_ACTIVITY_FAILED = 14;

    public static final int CLIENT_ERROR_UNSUPPORTED_APP = 30;

    public static final int CLIENT_ERROR_UNSUPPORTED_PROTOCOL = 50;

    public static final int CLIENT_ERROR_FAILED_SOCKET_PARSING = 60;

    public static final int CLIENT_ERROR_MISSING_APP_ID = 70;

    public static final int CLIENT_ERROR_CINEMA_MISSING_TEMPLATE = 240;
    public static final int CLIENT_ERROR_CINEMA_ADAPTER_ILLEGAL_VIEWTYPE = 250;

    public static final int CLIENT_ERROR_MISSING_DEEPLINK_PUSH_NOTIFICATION = 110;
    public static final int CLIENT_ERROR_PAY_GATE_TRANSACTION_FAIL = 400;
    public static final int CLIENT_ERROR_PAY_GATE_SETUP_ERROR = 401;
    public static final int CLIENT_ERROR_PAY_GATE_ON_QUERY_ERROR = 402;
    public static final int CLIENT_ERROR_PAY_GATE_EMPTY_SKU_LIST_FROM_GOOGLE_PLAY = 403;
    public static final int CLIENT_ERROR_PAY_GATE_VALIDATE_SUBSCRIPTION_FAIL = 404;
    public static final int CLIENT_ERROR_PAY_GATE_UNDEFINED_STATE = 405;
    public static final int CLIENT_ERROR_BAD_TOKEN = 40;
    public static final int CLIENT_ERROR_RELATED_CONTENT_MISSING_ASSETS = 260;
    public static final int CLIENT_ERROR_MISSING_TOKEN = 20;

    public static final int CLIENT_ERROR_STICKER_RESPONSE = 220;

    public static final int CLIENT_ERROR_WRONG_VIP_SETUP = 210;

    public static final int CLIENT_ERROR_VIDEO = 230;
    public static final int CLIENT_ERROR_REMOTE_VIDEO = 231;
    public static final int CLIENT_ERROR_VIDEO_MISSING_URL = 232;
    public static final int CLIENT_ERROR_VIDEO_YOUTUBE = 233;
    public static final int CLIENT_ERROR_VIDEO_VIDEO_EMPTY_ASSETS = 234;

    public static final int CLIENT_ERROR_BAD_INTERACTION_COMPOSER = 301;
    public static final int CLIENT_ERROR_BAD_ROOM_NAVIGATION = 300;

    public enum Origin {
        CREATE, REPOST, BALLISTIC, COMMENT, GIF, REMIX, VOTE, SETTINGS, FOLLOW, INBOX, COMPOSE, APPSTART, UNKNOWN
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CLIENT_ERROR_UNKNOWN, CLIENT_ERROR_FACEBOOK, CLIENT_ERROR_TWITTER, CLIENT_ERROR_LEVELUP_MISSING_ANIMATIONBADGE,
            CLIENT_ERROR_ACHIEVEMENT_MISSING_ANIMATIONBADGE, CLIENT_ERROR_STATICPROFILEHEADER_MISSING_ANIMATIONBADGE,
            CLIENT_ERROR_ALERT_HAS_USER_BUT_NO_FANLOYALTY,
            CLIENT_ERROR_MISSING_CURRENT_USER_PROFILE_SCREEN,
            CLIENT_ERROR_MISSING_TROPHY_CASE_SCREEN,
            CLIENT_ERROR_ALERT_HAS_NULL_USER,
            CLIENT_ERROR_MISSING_TROPHY_CASE_ICON,
            CLIENT_ERROR_MISSING_USER_UNLOCKEDACHIEVEMENTS,
            CLIENT_ERROR_TROPHYSCREEN_HAS_NO_ACHIEVEMENTS,
            CLIENT_ERROR_CHECK_INVARIANTS_FAILED,
            CLIENT_ERROR_START_ACTIVITY_FAILED, CLIENT_ERROR_UNSUPPORTED_APP, CLIENT_ERROR_UNSUPPORTED_PROTOCOL,
            CLIENT_ERROR_FAILED_SOCKET_PARSING, CLIENT_ERROR_MISSING_APP_ID, CLIENT_ERROR_CINEMA_MISSING_TEMPLATE,
            CLIENT_ERROR_CINEMA_ADAPTER_ILLEGAL_VIEWTYPE, CLIENT_ERROR_MISSING_DEEPLINK_PUSH_NOTIFICATION,
            CLIENT_ERROR_PAY_GATE_TRANSACTION_FAIL, CLIENT_ERROR_PAY_GATE_SETUP_ERROR, CLIENT_ERROR_PAY_GATE_ON_QUERY_ERROR,
            CLIENT_ERROR_PAY_GATE_EMPTY_SKU_LIST_FROM_GOOGLE_PLAY, CLIENT_ERROR_PAY_GATE_VALIDATE_SUBSCRIPTION_FAIL,
            CLIENT_ERROR_PAY_GATE_UNDEFINED_STATE, CLIENT_ERROR_BAD_TOKEN, CLIENT_ERROR_RELATED_CONTENT_MISSING_ASSETS,
            CLIENT_ERROR_MISSING_TOKEN, CLIENT_ERROR_WRONG_VIP_SETUP, CLIENT_ERROR_VIDEO, CLIENT_ERROR_REMOTE_VIDEO,
            CLIENT_ERROR_VIDEO_MISSING_URL, CLIENT_ERROR_VIDEO_YOUTUBE, CLIENT_ERROR_STICKER_RESPONSE,
            CLIENT_ERROR_VIDEO_VIDEO_EMPTY_ASSETS, CLIENT_ERROR_BAD_ROOM_NAVIGATION, CLIENT_ERROR_BAD_INTERACTION_COMPOSER})
    public @interface ClientErrorCode {
    }
}
