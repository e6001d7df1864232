/*
 * Base class for the app's HTTP API requests: it holds method, endpoint and request URI, builds
 * the signed header set and parses JSON replies into a typed result. The constructor reads the
 * selected backend from UserSettings to pick the default endpoint and to build a user agent
 * carrying app id, device uuid and build number. Subclasses set the request URI, and often the
 * endpoint, in their constructors, supply params, and may override prepareUrlString or
 * processData. getHeaders signs date, request path, user agent, login token and method name into
 * the Authorization header. processData turns error codes into VictoriousParseError and stamps
 * stream ids onto sequences.
 */
package com.daltaro.net;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.AppConfig;
import com.daltaro.Toolkit;
import com.daltaro.UserSettings;
import com.daltaro.VictoriousApp;
import com.daltaro.model.AbstractSequence;
import com.daltaro.model.Feed;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamWithMarquee;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.parsers.Parsers;
import com.daltaro.support.ErrorCode;
import com.sileria.net.RemoteException;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public abstract class ApiRequest<T> {
    private static final String SERVER_PROD = "";
    private static final String SERVER_STAGING = "-staging";
    private static final String SERVER_DEV = "-dev";

    private static final String UA_APP_ID_TOKEN = "aid";
    private static final String UA_DEVICE_ID_TOKEN = "uuid";
    private static final String UA_BUILD_TOKEN = "build";

    public static final String HTTP = "http";

    static final String AUTH = "Authorization";
    static final String UA = "User-Agent";
    static final String ACCEPT = "Accept";
    static final String LANGUAGE = "Accept-Language";
    static final String DATE = "Date";
    static final String CONTENT_TYPE = "Content-Type";

    /**
     * SimpleDateFormat is not thread-safe, so every use goes through getDateFormat, which
     * synchronizes on this shared instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    private final Model model = Model.getInstance();
    private final String mUserAgent;
    private int method = -1;
    private String mRequestUri;
    protected String mEndpoint;
    /**
     * Together with method, decides the content type returned by getBodyContentType.
     */
    private boolean mIsMultipartRequest;
    private boolean mShouldUrlEncodeParams;
    static final String APP_VERSION = "X-Client-App-Version";
    static final String PLATFORM = "X-Client-Platform";
    static final String OS_VERSION = "X-Client-OS-Version";
    static final String SESSION_ID = "X-Client-Session-ID";
    static final String NETWORK_TYPE = "X-Client-Network-Type";
    static final String EXPERIMENT_IDS = "X-Client-Experiment-IDs";
    /**
     * Key for Parsers.getDataParser; it selects the parser that reads the JSON reply.
     */
    private Class mClazz;

    /**
     * Source-only lint marker limiting annotated strings to the three server suffix constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SERVER_PROD, SERVER_DEV, SERVER_STAGING})
    public @interface ServerEndpointType {
    }

    
    protected ApiRequest(Class clazz, boolean shouldUrlEncodeParams, boolean isMultipartRequest, int method) {
        UserSettings userSettings = UserSettings.getInstance();
        BackendEndpoint bep = userSettings.getBackend();
        mShouldUrlEncodeParams = shouldUrlEncodeParams;
        mIsMultipartRequest = isMultipartRequest;
        this.method = method;
        // The result looks like "<default agent> aid:<app id> uuid:<device uuid> build:<build
        // number>". It is computed once and reused both as the User-Agent header and inside the
        // auth hash.
        mUserAgent = String.format(Locale.US, "%s %s:%s %s:%s %s:%s",
                StringUtils.getDefaultUserAgent(),
                UA_APP_ID_TOKEN,
                getAppId(bep),
                UA_DEVICE_ID_TOKEN,
                userSettings.getUuid(),
                UA_BUILD_TOKEN,
                AppConfig.BUILD_NUMBER);

        // Default endpoint for the selected backend; subclasses that receive a full URL replace it
        // through setEndPoint.
        mEndpoint = bep.getEndpoint();
        mClazz = clazz;
    }

    public boolean isMultipartRequest() {
        return mIsMultipartRequest;
    }

    String getUserAgent() {
        return mUserAgent;
    }

    @ServerEndpointType
    public static String getAppId(BackendEndpoint backend) {
        Resources resources = VictoriousApp.getAppResources();
        String appId;
        switch (backend) {
            case DEV:
                appId = resources.getString(R.string.dev_app_id);
                break;
            case STAGING:
                appId = resources.getString(R.string.staging_app_id);
                break;
            default:
                appId = resources.getString(R.string.prod_app_id);
        }
        return appId;
    }

    @ServerEndpointType
    public static String getServerVersion(BackendEndpoint backend) {
        String version;
        switch (backend) {
            case DEV:
                version = SERVER_DEV;
                break;
            case STAGING:
                version = SERVER_STAGING;
                break;
            default:
                version = SERVER_PROD;
        }
        return version;
    }

    protected abstract Map<String, String> getParams();

    protected final URL prepareURL() throws MalformedURLException {
        String urlString = prepareUrlString();
        return new URL(urlString);
    }

    /**
     * Plain concatenation of endpoint and request URI; subclasses that hold a complete URL
     * override this to return it directly.
     */
    protected String prepareUrlString(){
        return mEndpoint + getRequestUri();
    }

    String getRequestUri() {
        return mRequestUri;
    }

    protected final void setRequestUri(String requestUri) {
        mRequestUri = requestUri;
    }

    protected final void setEndPoint(String endpoint) {
        mEndpoint = endpoint;
    }

    /**
     * Recursively tags sequences with a stream id: top-level items get the given id, while nested
     * stream items get their parent sequence's id. For example, stream s1 holding sequence a whose
     * child is b gives a -> s1 and b -> a.
     */
    private static void setStreamId(List<Sequence> data, String streamId) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            Sequence sequence = data.get(i);
            sequence.setStreamId(streamId);
            List<Sequence> streamItems = sequence.getStreamItems();
            if(!StringUtils.isEmpty(streamItems)) {
                setStreamId(streamItems, sequence.getId());
            }
        }
    }

    public int getMethod() {
        return method;
    }

    /**
     * The signature input is date header + request path + user agent + login token + method name,
     * hashed by StringUtils.hash and sent as "BASIC <userId>:<hash>". Without a login that has
     * both id and token, the user id is "0" and no token is mixed in.
     */
    public String getAuthToken(String dateHeader) {
        String userId = "0";
        String pwd = "";

        UserLogin userLogin = model.getUserLogin();
        if (userLogin != null && userLogin.getId() != null && userLogin.getToken() != null) {
            userId = userLogin.getId();
            pwd = userLogin.getToken();
        }

        // A request URI holding a full URL is cut down to its path and stored back, so the
        // signature, and any later call, use the path alone.
        if(mRequestUri.startsWith(HTTP)) {
            Uri uri = Uri.parse(mRequestUri);
            mRequestUri = uri.getPath();
        }

        String basicAuth;
        try {
            String auth = dateHeader + mRequestUri + mUserAgent + pwd + getMethodString(method, getClass());
            String hashed = StringUtils.hash(auth);
            basicAuth = "BASIC " + userId + ":" + hashed;

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            // If hashing fails, the header carries only the user id, with no signature.
            basicAuth = "BASIC " + userId;
        }
        return basicAuth;
    }

    public Map<String, String> getHeaders() {
        // The same date string is signed and sent as the Date header, so both must come from this
        // one call.
        String dateHeader = getDateFormat(new Date());
        ArrayMap<String, String> headerMap = new ArrayMap<>(20);
        headerMap.put(AUTH, getAuthToken(dateHeader));
        headerMap.put(DATE, dateHeader);
        headerMap.put(UA, mUserAgent);
        headerMap.put(ACCEPT, "application/json");
        headerMap.put(LANGUAGE, Locale.getDefault().toString());
        headerMap.put(APP_VERSION, Toolkit.getInstance().getAppVersion());
        headerMap.put(PLATFORM, "Android");
        headerMap.put(OS_VERSION, Build.VERSION.RELEASE);
        headerMap.put(SESSION_ID, Model.getSessionId().toString());
        String networkType = StringUtils.getNetworkTypeName(StringUtils.getActiveNetworkInfo());
        // The network type header is left out when no type name is reported.
        if (!networkType.equals("")) {
            headerMap.put(NETWORK_TYPE, networkType);
        }
        // Enabled experiments are joined with commas, so {a, b, c} gives "a,b,c". The counter
        // stops advancing at the last element, so no trailing comma is added. The header is left
        // out entirely when no experiment is enabled.
        Set<String> experiments = Toolkit.getInstance().getSettings().getEnabledExperiments();
        if(!experiments.isEmpty()) {
            StringBuilder experimentsStringBuilder = new StringBuilder();
            int size = experiments.size();
            int i = 0;
            for(String experiment : experiments) {
                experimentsStringBuilder.append(experiment);
                if(i < size - 1) {
                    experimentsStringBuilder.append(",");
                    i++;
                }
            }
            headerMap.put(EXPERIMENT_IDS, experimentsStringBuilder.toString());
        }

        return headerMap;
    }

    String getBodyContentType() {
        // The multipart content type is used only for a multipart request sent as POST; every
        // other request is form url-encoded.
        return mIsMultipartRequest && method == Request.Method.POST ? "multipart/form-data; boundary=514y481u1830l" : "application/x-www-form-urlencoded";
    }

    public final boolean shouldUrlEncodeParams(){
        return mShouldUrlEncodeParams;
    }

    /**
     * Order: parse, reject a missing result, reject a non-zero error code, then stamp stream ids
     * before returning the data.
     */
    protected T processData(String data) throws ParseError {
        ApiResponse<T> apiResponse;

        try {
            apiResponse = parseData(data);
        } catch (ParseException | RemoteException e) {
            throw new ParseError(e);
        }

        // A null response means no parser is registered for mClazz.
        if (apiResponse == null) {
            throw new ParseError();
        }

        int error = apiResponse.getError();

        if (error != 0) {
            // An authorization error resets the model's session before the error is thrown.
            if (error == ErrorCode.AUTHORIZATION.getCode()) {
                model.resetSession();
            }
            throw new VictoriousParseError(error);
        }

        String streamId = apiResponse.getStreamId();

        if (streamId != null) {
            List<Sequence> sequences;
            // The cast to List throws ClassCastException when the data is not a list. That case is
            // ignored, and the checks below handle marquee streams and feeds instead.
            try{
                sequences = (List<Sequence>) apiResponse.getData();
                setStreamId(sequences, streamId);
            } catch (ClassCastException ignored) {
            }

            if(apiResponse.getData() instanceof StreamWithMarquee) {
                List<Sequence> streamWithMarquee = ((StreamWithMarquee) apiResponse.getData()).getContent();

                if(!StringUtils.isEmpty(streamWithMarquee)) {
                    setStreamId(streamWithMarquee, streamId);
                }
            }

            // Feed items get the stream id only at the top level, with no recursion into nested
            // items.
            if (apiResponse.getData() instanceof Feed){
                List<AbstractSequence> items = ((Feed) apiResponse.getData()).getItems();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    items.get(i).setStreamId(streamId);
                }
            }
        }

        return apiResponse.getData();
    }

    /**
     * Returns null when no parser exists for the response class, which processData turns into a
     * ParseError.
     */
    private ApiResponse<T> parseData(String data) throws ParseException, RemoteException {
        DataParser jsonParser = Parsers.getDataParser(mClazz);

        if (jsonParser == null) {
            return null;
        }
        return (ApiResponse<T>) jsonParser.parse(data);
    }

    /**
     * Maps Volley's method codes to the name used in the auth signature. DEPRECATED_GET_OR_POST
     * and unknown codes throw IllegalArgumentException, so every subclass must pass a concrete
     * method to the constructor.
     */
    private static String getMethodString(int method, Class clazz) {
        String methodString;
        switch (method) {
            case Request.Method.GET:
                methodString = "GET";
                break;
            case Request.Method.POST:
                methodString = "POST";
                break;
            case Request.Method.PUT:
                methodString = "PUT";
                break;
            case Request.Method.DELETE:
                methodString = "DELETE";
                break;
            case Request.Method.HEAD:
                methodString = "HEAD";
                break;
            case Request.Method.OPTIONS:
                methodString = "OPTIONS";
                break;
            case Request.Method.TRACE:
                methodString = "TRACE";
                break;
            case Request.Method.PATCH:
                methodString = "PATCH";
                break;
            case Request.Method.DEPRECATED_GET_OR_POST:
                throw new IllegalArgumentException("Should not use DEPRECATED_GET_OR_POST at class:" + clazz +
                        ". Was method param of constructor set?");

            default:
                throw new IllegalArgumentException("Invalid HTTP method code:" + method + " at class:" + clazz);
        }

        return methodString;
    }

    protected static String getDateFormat(final Date instant) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(instant);
        }
    }

    /**
     * Carries the API's non-zero error code so callers can react to specific codes.
     */
    public static class VictoriousParseError extends ParseError {

        private int mError;

        public VictoriousParseError(int error) {
            mError = error;
        }

        public int getError() {
            return mError;
        }
    }
}
