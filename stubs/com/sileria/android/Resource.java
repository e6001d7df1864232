// Stand-in for the Sileria toolkit (not served by any registry): Resource reads resources and
// package facts from the context that Kit.init was given.
package com.sileria.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public final class Resource {

    private Resource() {}

    public static Resources getResources() {
        return Kit.getAppContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(int id, Object... args) {
        return getResources().getString(id, args);
    }

    public static String getQuantityString(int id, int quantity, Object... args) {
        return getResources().getQuantityString(id, quantity, args);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static int getInteger(int id) {
        return getResources().getInteger(id);
    }

    public static Drawable getImage(int id) {
        return getResources().getDrawable(id);
    }

    public static Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /** The id of the named resource of the given type in the app's package, or 0. */
    public static int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, Kit.getAppContext().getPackageName());
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = Kit.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Own package not found: " + context.getPackageName(), e);
        }
    }
}
