package com.daltaro.utils;

import android.net.Uri;

/**
 * Holds the local image that waits to become the user's avatar. Logins and account updates that
 * arrive meanwhile show it as the user's preview; logging out drops it.
 */
public class DeepLinkHelper
{
    private static Uri pendingUri;

    private DeepLinkHelper()
    {
    }

    public static synchronized void setPendingUpload(Uri uri)
    {
        pendingUri = uri;
    }

    public static void handleDeepLink(Uri uri)
    {
        setPendingUpload(uri);
    }

    public static synchronized Uri getPendingUri()
    {
        return pendingUri;
    }

    public static Uri getDeepLinkUri()
    {
        return getPendingUri();
    }

    public static synchronized void clearPendingLink()
    {
        pendingUri = null;
    }
}
