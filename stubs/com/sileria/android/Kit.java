// Stand-in for the Sileria toolkit (not served by any registry): Kit keeps the application context
// and answers the app-wide questions asked of it (preferences, display, network).
package com.sileria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

public final class Kit {

    private static Context appContext;

    private Kit() {}

    /** Keeps the application context of the given context for every later call. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The app's default shared preferences. */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static Display getDisplay() {
        return ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** True when the active network is connected. */
    public static boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
