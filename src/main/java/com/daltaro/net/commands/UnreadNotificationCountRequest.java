/*
 * GET request that parses the response as a map and returns its unread_count value.
 */
package com.daltaro.net.commands;

import com.android.volley.ParseError;
import com.daltaro.net.GetRequest;

import java.util.Map;

public class UnreadNotificationCountRequest extends GetRequest<Integer> {

  private String url;

  public UnreadNotificationCountRequest(String requestUrl) {
    super(Map.class, true);
    url  = requestUrl;
    setRequestUri(requestUrl);
  }

  @Override protected String prepareUrlString() {
    return url;
  }

  @Override protected Integer processData(String data) throws ParseError {
    // The parent parses into the Map.class given to super, so its Integer-typed result is cast
    // through Object.
    Map<String, Integer> countMap = (Map<String, Integer>) (Object) super.processData(data);

    // Null when the key is absent.
    return countMap.get("unread_count");
  }

}
