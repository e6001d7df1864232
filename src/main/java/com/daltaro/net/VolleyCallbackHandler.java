package com.daltaro.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltaro.model.Model;
import com.daltaro.parsers.Parsers;
import com.daltaro.support.ApiException;
import com.daltaro.support.ErrorCode;
import com.daltaro.support.callback.ResponseCallback;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

/** A Volley ErrorListener and Listener for handling API endpoint responses. */
class VolleyCallbackHandler<T> implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Each handler is bound to one request and one callback, and serves as both the success
     * listener and the error listener for that request.
     */
    private ApiRequest<T> mRequest;
    private ResponseCallback<T> mCallback;

    public VolleyCallbackHandler(ApiRequest<T> request, ResponseCallback<T> callback) {
        mRequest = request;
        mCallback = callback;
    }

    /**
     * Handles a response for a request that is successful.
     * Calls the defined callback's success method with the parsed data from the initial request
     *
     * @param response - expected to be either a JSON object or array to be parsed into a data object
     */
    @Override
    public void onResponse(String response) {
        try {
            // A body that does not parse as T goes to the fallback below, so a successful HTTP
            // reply that carries an error envelope still reaches onFailure.
            mCallback.onSuccess(mRequest.processData(response));
        } catch (ParseError e) {
            e.printStackTrace();
            // Try to parse this out in case it was an ApiResponse object
            DataParser<String, ApiResponse> parser = Parsers.getDataParser(ApiResponse.class);
            try {
                ApiResponse errorResponse = parser.parse(response);
                mCallback.onFailure(new ApiException(errorResponse.getError(), errorResponse.getMessage()));
            } catch (ParseException e1) {
                // Neither shape parsed, so the generic code is reported.
                mCallback.onFailure(new ApiException(ErrorCode.DEFAULT));
            }
        }
    }

    /**
     * Handles when a request fails with an error.
     * Calls the defined callback with the parsed error from Volley.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        int errorCode;
        NetworkResponse response = volleyError.networkResponse;
        // No network response means no HTTP reply was received. This includes the COPPA
        // short-circuit in VolleyTask, so that case is also reported as not connected.
        if (response == null) {
            errorCode =  ErrorCode.INTERNET_NOT_CONNECTED.getCode();
        } else {
            errorCode = response.statusCode;
        }

        ApiException exception = new ApiException(errorCode);

        // HTTP status codes are compared directly with ErrorCode values. An authorization status
        // clears the session before the caller sees the failure.
        if (errorCode == ErrorCode.AUTHORIZATION.getCode()) {
            Model.getInstance().resetSession();
        }

        mCallback.onFailure(exception);
    }

}
