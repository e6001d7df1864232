package com.daltaro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.creator.wassabiproductions.R;
import com.facebook.FacebookSdk;
import com.daltaro.fragments.CameraFragment;
import com.daltaro.model.Model;
import com.sileria.android.Resource;
import com.twitter.sdk.android.core.TwitterAuthConfig;

public class VictoriousApp extends android.support.multidex.MultiDexApplication
{
	private static final String TAG = VictoriousApp.class.getSimpleName();

	/**
	 * Becomes true only in release builds with the age gate off; every other configuration leaves
	 * it false.
	 */
	private static boolean crashlyticsEnabled = false;

	/**
	 * The app Context that can be accessed through the static getAppContext method.
	 */
	private static Context appContext;

    /**
     * Step order matters: AppConfig and UserSettings read resources through getAppResources, so
     * appContext must be set before Toolkit.init or the AppConfig checks below run.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Store the app context
        appContext = getApplicationContext();

        // Set up Toolkit singleton
        Toolkit.init(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());

        String consumerKey = Resource.getString(R.string.twitter_consumer_key);
        String consumerSecret = Resource.getString(R.string.twitter_consumer_secret);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        // Release builds with the age gate on register only the Twitter kit. Debug builds also
        // turn on StrictMode, which only logs violations.
        if ( ! AppConfig.DEBUG ) {
	    	if(AppConfig.AGE_GATE_ENABLED) {
	    		c.a.a.a.c_2.a(this, new com.twitter.sdk.android.a_2(authConfig));
	    	} else {
	        	// Add any analytics tools here
	        	crashlyticsEnabled = true;
	        	c.a.a.a.c_2.a(this, new com.b.a.a_2(), new com.twitter.sdk.android.a_2(authConfig));
	    	}

        } else {

            c.a.a.a.c_2.a(this, new com.twitter.sdk.android.a_2(authConfig));

            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .permitDiskWrites()
                            .penaltyLog()
                            .build());

            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .build());
        }

        // CrashHandler captures the current default handler in its constructor, so it must be
        // built before being installed. Built afterwards, it would delegate to itself.
        Thread.UncaughtExceptionHandler defaultHandler
                = new CrashHandler();
        // Make sure we can kill the camera in the event
        // that an uncaught exception crashes the app.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

		Model.getInstance().startCustomTabsSession(this);

		registerActivityLifecycleCallbacks(new ActivityTracker());
    }

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Throws NullPointerException if called before onCreate has set appContext.
	 */
	public static Resources getAppResources()
	{
		return appContext.getResources();
	}

	public static boolean isCrashlyticsEnabled()
	{
		return crashlyticsEnabled;
	}

	/**
	 * Get the version name stored in the
	 * manifest file.
	 */
	public static String getAppVersionName()
	{
		// Falls back to "0.0" when the package lookup fails.
		String versionName = "0.0";
		try
		{
			PackageInfo packageInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext()
					.getPackageName(), 0);

			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionName;
	}

	/**
	 * This class is used to automatically kill the camera when an
	 * uncaught exception occurs.
	 */
	public static class CrashHandler implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler defaultHandler;

		private CrashHandler()
		{
			defaultHandler =
					Thread.getDefaultUncaughtExceptionHandler();
		}

		/**
		 * Releases the shared camera first so a crash does not leave it held. Release errors are
		 * swallowed so the original exception still reaches the previous handler.
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			if(CameraFragment.sCamera != null) {
				try
				{
					CameraFragment.sCamera.release();
				} catch (Exception e) {

				}
			}
			Log.e(TAG, "Uncaught exception", ex);
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Flags background registration whenever total stops catch up with total starts. Example: A
	 * started (1), B started (2), A stopped (1), B stopped (2), so the flag is set. The counters
	 * are never reset.
	 */
	public static class ActivityTracker
			implements Application.ActivityLifecycleCallbacks {

		private int stoppedCount;
		private int startedCount;

		@Override
		public void onActivityCreated(Activity activity,
		                              Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			stoppedCount++;
			if (startedCount == stoppedCount) {
				Model.getInstance().setRegisterSessionInBackground(true);
			}
		}
	}
}
