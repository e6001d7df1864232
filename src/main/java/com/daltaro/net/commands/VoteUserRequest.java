/*
 * POST request that splits a URL into endpoint and path and sends a target user id as a parameter.
 */
package com.daltaro.net.commands;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.daltaro.net.PostRequest;

import java.util.Map;

public class VoteUserRequest extends PostRequest<Object> {

  private final String userId;
  private static final String PARAM_NAME_TARGET_USER_ID = "target_user_id";

  public VoteUserRequest(String userId, String url) {
    super(Object.class, false);
    this.userId = userId;
    setRequestUri(Uri.parse(url).getPath());
    setEndPoint(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getHost());
  }

  @Override protected Map<String, String> getParams() {
    Map<String, String> paramsMap = new ArrayMap<>();
    // A null id yields an empty map.
    if (userId != null) {
      paramsMap.put(PARAM_NAME_TARGET_USER_ID, userId);
    }
    return paramsMap;
  }

}
