package com.daltaro.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daltaro.model.Model;
import com.daltaro.support.ApiException;
import com.daltaro.support.ErrorCode;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.Cancelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/** This class performs API requests through Volley, including multipart requests. */
class VolleyTask<T> implements Cancelable {

    /** Default Timeout time in milliseconds. */
    private static final int TIMEOUT_MILLISECONDS = 30 * 1000;

    /**
     * All tasks share this one queue.
     */
    private static final VolleyManagerSingleton sVolleyManager = VolleyManagerSingleton.getInstance();

    /**
     * Whitelist entries are matched as substrings anywhere in the full URL, not as exact path
     * segments.
     */
    private static final ArrayList<String> mCoppaTrackingWhiteList = new ArrayList<>(4);
    static {
        mCoppaTrackingWhiteList.add("app_init");
        mCoppaTrackingWhiteList.add("app_start");
        mCoppaTrackingWhiteList.add("app_stop");
        mCoppaTrackingWhiteList.add("app_install");
    }

    private final ResponseCallback<T> mCallback;

    private StringRequest mStringRequest;

    public VolleyTask(ResponseCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Will process and then make the network request to the server endpoint
     * @param request - The {@link ApiRequest} request that defines the attributes for the call to the api.
     *                Will process the call using the {@link ApiRequest#prepareURL()} to get the full URL
     */
    public Cancelable execute(final ApiRequest<T> request) {
        // Created before the URL is prepared so that the COPPA short-circuit below can report
        // through the same error path as a real request.
        final VolleyCallbackHandler<T> handler = new VolleyCallbackHandler<>(request, mCallback);

        URL url;
        try {
            url = request.prepareURL();
        } catch (MalformedURLException e) {
            mCallback.onFailure(new ApiException(e));
            // Returns with mStringRequest still null, so a later cancel() does nothing.
            return this;
        }

        // if the account is COPPA and we're hitting the tracking call,
        // only continue if the call is on the whitelist, otherwise short circuit the call
        String uniqueUrlString = url.toString();
        // Only anonymous accounts are filtered. Any URL containing "/api/tracking" must also
        // contain one whitelisted event name to be sent.
        if(Model.getInstance().isAnonAccount() && uniqueUrlString.contains("/api/tracking")) {
            boolean containsWhiteListStr = false;
            for(String whiteListStr : mCoppaTrackingWhiteList){
                if(uniqueUrlString.contains(whiteListStr)){
                    containsWhiteListStr = true;
                    break;
                }
            }
            if (!containsWhiteListStr) {
                // This runs synchronously on the caller's thread. The error has no network
                // response, so the callback receives the INTERNET_NOT_CONNECTED code.
                handler.onErrorResponse(new VolleyError("coppa: non whiteList tracking call ignored"));
                return this;
            }
        }
        // Create the String Request from volley and set a custom response handler and error listener
        mStringRequest = new StringRequest(
                        request.getMethod(),
                        url.toString(),
                        handler,
                        handler) {
            // Headers, content type and params are read from the ApiRequest each time Volley asks
            // for them, not copied when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return request.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                return request.getBodyContentType();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return request.getParams();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;

                // A multipart request must be a MultipartPost; any other type fails the cast
                // below.
                if (request.isMultipartRequest()) {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dos = null;

                    // Write the multi-part data to the byte array
                    try {
                        // Forwards each byte into the in-memory buffer, so the whole multipart
                        // body is held in memory before sending.
                        dos = new DataOutputStream(new OutputStream() {
                            @Override
                            public void write(int oneByte) throws IOException {
                                byteArrayOutputStream.write(oneByte);
                            }
                        });

                        ((MultipartPost) request).writeMultipart(dos);
                    } catch (IOException e) {
                        // The failure is reported here. The request is canceled and no body is
                        // returned, so nothing partial is sent and no second outcome is delivered.
                        VolleyTask.this.mCallback.onFailure(new ApiException(ErrorCode.DEFAULT.getCode()));
                        cancel();
                        throw new AuthFailureError("Failed to write multipart body", e);
                    } finally {
                        if (dos != null) {
                            try {
                                dos.close();
                            } catch (IOException e) {
                                // Failures on close are ignored
                            }
                        }
                    }
                    body = byteArrayOutputStream.toByteArray();
                } else {
                    Map<String, String> params = request.getParams();
                    // With null or empty params the body stays null, so nothing is sent in the
                    // body.
                    if (params != null && params.size() > 0) {
                        body = encodeParameters(params, getParamsEncoding());
                    }
                }

                return body;
            }

            /**
             * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
             */
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Checked for every entry. When encoding is off, keys and values are
                        // appended as they are, so an '&' or '=' inside them changes how the
                        // server splits the pairs.
                        if (request.shouldUrlEncodeParams()) {
                            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                            encodedParams.append('=');
                            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                            // Every pair ends with '&', so {a=1, b=2} becomes "a=1&b=2&".
                            encodedParams.append('&');
                        } else {
                            encodedParams.append(entry.getKey());
                            encodedParams.append('=');
                            encodedParams.append(entry.getValue());
                            encodedParams.append('&');
                        }
                    }
                    return encodedParams.toString().getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    // The checked exception is rethrown unchecked, so an unknown charset name
                    // fails getBody outright.
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }
        };

        // Set the timeout, without retries
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLISECONDS, 0, 1.0f));

        // Perform the API call on a separate thread
        sVolleyManager.addToRequestQueue(mStringRequest);

        return this;
    }

    /**
     * Method that cancels the current process that is running the network request.
     */
    @Override
    public void cancel() {
        // Null when URL preparation failed or the COPPA filter dropped the call.
        if (mStringRequest != null) {
            mStringRequest.cancel();
        }
    }
}
