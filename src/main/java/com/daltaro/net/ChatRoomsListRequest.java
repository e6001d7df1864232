/*
 * GET request for the chat room list. The given absolute URL is split into its path, used as the
 * request URI, and scheme plus host, used as the endpoint. The reply is parsed as ChatRooms, and
 * no parameters are sent.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.Request;
import com.daltaro.model.festival.ChatRooms;

import java.util.Map;

public class ChatRoomsListRequest extends ApiRequest<ChatRooms> {

    public ChatRoomsListRequest (String url){
        super(ChatRooms.class, true, false, Request.Method.GET);
        setRequestUri(Uri.parse(url).getPath());
        setEndPoint(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getHost());
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
