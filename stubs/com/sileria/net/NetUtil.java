// Stand-in for the Sileria toolkit (not served by any registry): NetUtil URL-encodes values.
package com.sileria.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetUtil {

    private NetUtil() {}

    /** UTF-8 form encoding; null encodes as the empty string. */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
