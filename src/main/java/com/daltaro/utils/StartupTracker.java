package com.daltaro.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Measures the app start on the splash screen: from the creation of the screen until the app's
 * init data has arrived, when start() is called. The measured time is logged.
 */
public class StartupTracker
{
    private static final String TAG = "StartupTracker";

    private final String screenName;
    private final long createdAt;
    private long startupMillis = -1;
    private boolean running;

    public StartupTracker(Activity activity)
    {
        screenName = activity.getClass().getSimpleName();
        createdAt = SystemClock.elapsedRealtime();
    }

    /**
     * Records the startup time once; later calls keep the first measurement.
     */
    public void start()
    {
        running = true;
        if (startupMillis < 0)
        {
            startupMillis = SystemClock.elapsedRealtime() - createdAt;
            Log.i(TAG, screenName + " started in " + startupMillis + " ms");
        }
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }
}
