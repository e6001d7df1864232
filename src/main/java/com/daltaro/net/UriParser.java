/*
 * Fills in a template URL whose parameters are written as %%NAME%% placeholders. The object is
 * itself a HashMap from placeholder text to replacement value. Each fluent setter encodes or
 * stringifies its argument, puts it under one placeholder and returns this, so calls can be
 * chained. parse() substitutes every stored pair into the URL, deletes placeholders left unfilled
 * and tidies the slashes that deletion leaves behind. Setters that skip null, empty or zero input
 * rely on that deletion, so an absent value drops out of the URL.
 */
package com.daltaro.net;

import android.support.annotation.StringDef;

import com.daltaro.StringUtils;
import com.sileria.net.NetUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class UriParser extends HashMap<String, String> {
    /**
     * Each constant is both the literal text searched for in the template and the map key. They
     * are compiled as regular expressions, where % and _ are ordinary characters, so they match
     * literally.
     */
    private static final String USERNAME = "%%USERNAME%%";
    private static final String USER_NAME = "%%USER_NAME%%";
    private static final String CONTENT_ID = "%%CONTENT_ID%%";
    private static final String CREATOR_ANSWER_ID = "%%CREATOR_ANSWER_ID%%";
    private static final String SEQUENCE_ID = "%%SEQUENCE_ID%%";
    private static final String USER_ID = "%%USER_ID%%";
    private static final String PARENT_CONTENT_ID = "%%PARENT_CONTENT_ID%%";
    private static final String APP_ID = "%%APP_ID%%";
    private static final String TIME_CURRENT = "%%TIME_CURRENT%%";
    private static final String SESSION_TIME = "%%SESSION_TIME%%";
    private static final String ACCOUNT_TYPE = "%%ACCOUNT_TYPE%%";
    private static final String AUTH_TOKEN = "%%AUTH_TOKEN%%";
    private static final String NOTIF_ID = "%%NOTIF_ID%%";
    private static final String ERROR_TYPE = "%%ERROR_TYPE%%";
    private static final String ERROR_DETAILS = "%%ERROR_DETAILS%%";
    private static final String SCREEN = "%%SCREEN%%";
    private static final String COUNT = "%%COUNT%%";
    private static final String HASHTAG = "%%HASHTAG%%";
    private static final String PAGE_NUM = "%%PAGE_NUM%%";
    private static final String ITEMS_PER_PAGE = "%%ITEMS_PER_PAGE%%";
    private static final String FROM_INDEX = "%%FROM_INDEX%%";
    private static final String ADID = "%%ADID%%";
    private static final String FROM_TIME = "%%FROM_TIME%%";
    private static final String TO_TIME = "%%TO_TIME%%";
    private static final String SEEK_TO_POSITION = "%%SEEK_TO_POSITION%%";
    private static final String STREAM_ID = "%%STREAM_ID%%";
    private static final String VIEW_TIME = "%%TIME_CURRENT%%";    // NOTE: VIEW_TIME and TIME_CURRENT share the same placeholder.
    private static final String LOAD_TIME = "%%LOAD_TIME%%";
    private static final String CONNECTIVITY = "%%CONNECTIVITY%%";
    private static final String CONTROLS = "%%CONTROLS%%";
    private static final String SERVER_ENV = "%%SERVER_ENV%%";
    private static final String REFERRER = "%%REFERRER%%";
    private static final String VISITORS = "%%VISITORS%%";
    private static final String VOLUME_LEVEL = "%%VOLUME_LEVEL%%";
    private static final String SIZE = "%%SIZE%%";
    private static final String PAGE_SIZE = "%%PAGE_SIZE%%";
    private static final String IS_AUTOPLAY = "%%IS_AUTOPLAY%%";
    private static final String CONTEXT = "%%CONTEXT%%";
    private static final String ROOM_ID = "%%ROOM_ID%%";
    private static final String TRIGGER = "%%TRIGGER%%";

    /**
     * Matches %%, any run of letters and underscores, then one or more %. A placeholder containing
     * a digit does not match and stays in the URL.
     */
    private static final String UNEXPECTED_PARAM = "%%[A-Za-z_]*%%*";
    /**
     * Matches a single slash at the very end of the string.
     */
    private static final String UNEXPECTED_END_SLASH = "\\/$";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            APP_ID,
            USERNAME,
            USER_NAME,
            CONTENT_ID,
            CREATOR_ANSWER_ID,
            SEQUENCE_ID,
            USER_ID,
            PARENT_CONTENT_ID,
            TIME_CURRENT,
            SESSION_TIME,
            ACCOUNT_TYPE,
            AUTH_TOKEN,
            NOTIF_ID,
            ERROR_TYPE,
            ERROR_DETAILS,
            SCREEN,
            COUNT,
            HASHTAG,
            PAGE_NUM,
            ITEMS_PER_PAGE,
            FROM_INDEX,
            FROM_TIME,
            TO_TIME,
            SEEK_TO_POSITION,
            STREAM_ID,
            VIEW_TIME,
            LOAD_TIME,
            CONNECTIVITY,
            CONTROLS,
            SERVER_ENV,
            VISITORS,
            IS_AUTOPLAY,
            SIZE,
            PAGE_SIZE,
            CONTEXT,
            ROOM_ID,
            VOLUME_LEVEL,
            TRIGGER
    })
    public @interface PlaceHolder {
    }

    /**
     * Template being filled. parseDeclaredMacros overwrites it with the substituted text, so a
     * second parse works on the already filled URL.
     */
    private String mUrl;

    /**
     * Compiles the pattern on every call and returns a matcher over an empty string; the caller
     * must reset it with the real input, as parse and parseDeclaredMacros do.
     */
    public static Matcher getMatcher(String pattern) {
        Pattern p = Pattern.compile(pattern);
        return p.matcher("");
    }

    public UriParser(String url) {
        mUrl = url;
    }

    /**
     * Unlike the guarded setters further down, this one stores its encoded value with no null or
     * empty check.
     */
    public UriParser accountType(String value) {
        put(ACCOUNT_TYPE, NetUtil.urlEncode(value));
        return this;
    }

    public UriParser adId(String value) {
        put(ADID, NetUtil.urlEncode(value));
        return this;
    }

    /**
     * Numeric setters write the plain decimal form, including 0 and negatives: count(-5) stores
     * "-5".
     */
    public UriParser count(int value) {
        put(COUNT, String.valueOf(value));
        return this;
    }

    public UriParser fromIndex(int value) {
        put(FROM_INDEX, String.valueOf(value));
        return this;
    }

    public UriParser fromTime(long value) {
        put(FROM_TIME, String.valueOf(value));
        return this;
    }

    public UriParser errorDetails(String value) {
        put(ERROR_DETAILS, NetUtil.urlEncode(value));
        return this;
    }

    public UriParser errorType(int value) {
        put(ERROR_TYPE, String.valueOf(value));
        return this;
    }

    public UriParser hashtag(String value) {
        put(HASHTAG, NetUtil.urlEncode(value));
        return this;
    }

    public UriParser itemsPerPage(int value) {
        put(ITEMS_PER_PAGE, String.valueOf(value));
        return this;
    }

    public UriParser loadTime(long value) {
        put(LOAD_TIME, String.valueOf(value));
        return this;
    }

    /**
     * A null value puts nothing, leaving the placeholder for parse to delete. An empty string is
     * still encoded and stored.
     */
    public UriParser notificationId(String value) {
        if (value != null) {
            put(NOTIF_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser pageNum(int value) {
        put(PAGE_NUM, String.valueOf(value));
        return this;
    }

    public UriParser screenType(String value) {
        put(SCREEN, NetUtil.urlEncode(value));
        return this;
    }

    public UriParser sequenceId(String value) {
        if (value != null) {
            put(SEQUENCE_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser contentId(String value) {
        if (value != null) {
            put(CONTENT_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser creatorAnswerId(String value) {
        if (value != null) {
            put(CREATOR_ANSWER_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser context(String value) {
        if (value != null) {
            put(CONTEXT, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser userId(String value) {
        if (value != null) {
            put(USER_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser parentContentId(String value) {
        if (value != null) {
            put(PARENT_CONTENT_ID, NetUtil.urlEncode(value));
        }

        return this;
    }

    /**
     * Writes only PARENT_CONTENT_ID, the same as parentContentId; no context value is set here.
     */
    public UriParser parentContentIdAndContext(String value) {
        if (value != null) {
            put(PARENT_CONTENT_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser appId(String value) {
        if (value != null) {
            put(APP_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser authToken(String value) {
        if (value != null) {
            put(AUTH_TOKEN, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser sessionTime(int value) {
        put(SESSION_TIME, String.valueOf(value));
        return this;
    }

    public UriParser seekToPosition(int value) {
        put(SEEK_TO_POSITION, String.valueOf(value));
        return this;
    }

    public UriParser size(int value) {
        put(SIZE, String.valueOf(value));
        return this;
    }

    public UriParser pageSize(int value) {
        put(PAGE_SIZE, String.valueOf(value));
        return this;
    }

    public UriParser controls(int value) {
        put(CONTROLS, String.valueOf(value));
        return this;
    }

    public UriParser streamId(String value) {
        if (value != null) {
            put(STREAM_ID, NetUtil.urlEncode(value));
        }
        return this;
    }

    public UriParser serverEnv(String value) {
        if (value != null) {
            put(SERVER_ENV, NetUtil.urlEncode(value));
        }
        return this;
    }

    /**
     * StringUtils.isEmpty makes both null and empty referrers skip, unlike the null-only checks
     * above.
     */
    public UriParser referrer(String value) {
        if (!StringUtils.isEmpty(value)) {
            put(REFERRER, NetUtil.urlEncode(value));
        }
        return this;
    }

    /**
     * Both overloads write one key, so the last call wins.
     */
    public UriParser timeCurrent(int value) {
        put(TIME_CURRENT, String.valueOf(value));
        return this;
    }

    public UriParser timeCurrent(long value) {
        put(TIME_CURRENT, String.valueOf(value));
        return this;
    }

    public UriParser toTime(long value) {
        put(TO_TIME, String.valueOf(value));
        return this;
    }

    /**
     * VIEW_TIME equals TIME_CURRENT, so this setter and timeCurrent overwrite each other's map
     * entry: timeCurrent(5).viewTime(9) fills %%TIME_CURRENT%% with 9.
     */
    public UriParser viewTime(long value) {
        put(VIEW_TIME, String.valueOf(value));
        return this;
    }

    /**
     * Zero counts as absent: visitors(0) puts nothing, and parse deletes %%VISITORS%%.
     */
    public UriParser visitors(long value) {
        if (value != 0) {
            put(VISITORS, String.valueOf(value));
        }
        return this;
    }

    public UriParser connectivity(boolean value) {
        put(CONNECTIVITY, String.valueOf(value));
        return this;
    }

    public UriParser volumeLevel(int value) {
        put(VOLUME_LEVEL, String.valueOf(value));
        return this;
    }

    public UriParser autoPlay(boolean value) {
        put(IS_AUTOPLAY, String.valueOf(value));
        return this;
    }

    public UriParser userName(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            put(USERNAME, NetUtil.urlEncode(userName));
        }
        return this;
    }

    /**
     * Fills %%USER_NAME%%, a different placeholder from the %%USERNAME%% that userName fills.
     */
    @Deprecated
    public UriParser user_Name(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            put(USER_NAME, NetUtil.urlEncode(userName));
        }
        return this;
    }

    public UriParser roomId(String roomId) {
        if (!StringUtils.isEmpty(roomId)) {
            put(ROOM_ID, NetUtil.urlEncode(roomId));
        }
        return this;
    }

    public UriParser trigger(String trigger) {
        if (!StringUtils.isEmpty(trigger)) {
            put(TRIGGER, NetUtil.urlEncode(trigger));
        }
        return this;
    }

    public String parse() {
        parseDeclaredMacros();
        return getMatcher(UNEXPECTED_PARAM).reset(mUrl).replaceAll("").replaceAll("\\/\\/", "/").replaceAll(UNEXPECTED_END_SLASH, "")
                .replaceAll("\\:\\/", "://");
    }

    /**
     * Replaces every occurrence of each stored placeholder and saves the result back into mUrl,
     * without deleting leftovers. HashMap order is unspecified, which matters only if a value
     * contains another placeholder's text. Values reach Matcher.replaceAll as replacement text,
     * where $ and backslash have special meaning.
     */
    public String parseDeclaredMacros() {
        Matcher m;
        for (String key : keySet()) {
            m = getMatcher(key);
            mUrl = m.reset(mUrl).replaceAll(get(key));
        }
        return mUrl;
    }
}
