package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.daltaro.model.festival.Hashtags;

import java.util.Map;

public class TrendingHashtagsRequest extends ApiRequest<Hashtags> {

    protected TrendingHashtagsRequest(String url) {
        super(Hashtags.class, true, false, Request.Method.GET);
        // getPath is decoded and excludes the query; the endpoint built next also leaves out any
        // port.
        setRequestUri(Uri.parse(url).getPath());
        String endPoint = Uri.parse(url).getScheme() + "://" + Uri.parse(url).getHost();
        setEndPoint(endPoint);
    }

    @Override
    protected Hashtags processData(String body) throws ParseError {
        //Now parse the response into model object
        return super.processData(body);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
