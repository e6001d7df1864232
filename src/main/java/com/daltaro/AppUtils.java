package com.daltaro;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.Collection;

/**
 * Helpers of the composer; the shared parts are those of StringUtils.
 */
public final class AppUtils
{
    private AppUtils()
    {
    }

    public static boolean isEmpty(CharSequence text)
    {
        return StringUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return StringUtils.isEmpty(collection);
    }

    public static void showKeyboard(Context context, View view)
    {
        StringUtils.showKeyboard(context, view);
    }

    public static int getGreatestCommonDivisor(int a, int b)
    {
        return StringUtils.gcd(a, b);
    }

    /**
     * The file behind a content uri, copied into the cache when it has none of its own.
     */
    public static File getFileFromUri(Context context, Uri uri)
    {
        String path = StringUtils.getPathFromUri(context, uri);
        return path == null ? null : new File(path);
    }

    public static File getFileFromIntent(Intent result)
    {
        return StringUtils.getResultFile(result);
    }

    /**
     * Whether the platform's ThumbnailUtils can make video thumbnails.
     */
    public static boolean hasVideoThumbnailUtils()
    {
        try
        {
            ThumbnailUtils.class.getMethod("createVideoThumbnail", String.class, int.class);
            return true;
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
    }
}
