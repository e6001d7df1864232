/*
 * Process-wide holder, created through init and read through getInstance, that sets up the Sileria
 * Kit, three Universal Image Loader instances, the user settings and the screen density in one
 * constructor pass. When UserSettings reports a new version code, it also wipes the default and
 * shared image caches and the file cache. Static helpers answer network and package questions.
 * getVideoResolution picks a video size from the active network's type.
 */
package com.daltaro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.daltaro.utils.BlurLoader;
import com.daltaro.utils.BlurProcessor;
import com.daltaro.utils.FadeInImageListener;
import com.daltaro.utils.FileCacheWriter;
import com.daltaro.utils.SharedLoader;
import com.sileria.android.Kit;
import com.sileria.android.Tools;

import java.io.IOException;

/**
 * Initialize and cache objects for use within the app.
 */
@Deprecated
public final class Toolkit
{
    /**
     * Replaced whenever init receives a different Context object, so it always reflects the most
     * recent init call.
     */
    private static Toolkit instance = null;

    private final Context context;
    private final UserSettings settings;
    private final float density;

    /**
     * Initialize Toolkit and all required assets.
     *
     * @param context application context
     */
	private Toolkit( Context context )
	{
        // Runs first, ahead of Kit.getDisplay below and of UserSettings, whose preferences come
        // from Kit.getPreferences.
        Kit.init( context );

		this.context = context;

        configureImageLoader( context.getApplicationContext() );

        // The first call here builds UserSettings, which compares the stored version code with the
        // current one; the cache wipe below depends on that result.
        settings = UserSettings.getInstance();

        Tools.initTextUnit( TypedValue.COMPLEX_UNIT_SP );

        DisplayMetrics metrics = new DisplayMetrics();
        Kit.getDisplay().getMetrics( metrics );
        // Captured once, so later display changes are not reflected by getDensity.
        density = metrics.density;

		// The app version changed since the last launch
		if ( settings.isVersionChanged() )
		{
			// Clears both the memory and disk caches of the default loader and of SharedLoader, so
			// images cached by an older version are not reused. The FileCacheWriter store is
			// cleared and closed as well.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();

            SharedLoader.getInstance().clearMemoryCache();
            SharedLoader.getInstance().clearDiskCache();

			FileCacheWriter cacheWriter = new FileCacheWriter( context );
			FileCacheWriter.clear( cacheWriter );
			cacheWriter.close();
		}
	}

    public static void init( Context context )
    {
        // Compares by reference: calling again with the same Context keeps the existing instance
        // and skips the cache and loader setup.
        if ( instance == null || instance.getContext() != context )
            instance = new Toolkit( context );
    }

	/**
	 * Getter for a constructed Toolkit class.
	 */
	public static Toolkit getInstance()
	{
        // Callers must go through init first, which VictoriousApp.onCreate does.
        if ( instance == null )
            throw new IllegalStateException( "Toolkit has not been initialized." );

		return instance;
	}

    /**
     * Three separately configured loaders share a pool of 5 threads each. The default loader gets
     * 20% of the memory budget and 30 MiB on disk (31,457,280 bytes). The shared loader gets 10%
     * and 50 MiB. The blur loader gets a fixed 3 MiB in memory and 3 MiB on disk.
     */
    private static void configureImageLoader( Context context )
    {
        // Configure the default image loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading( true )
                .cacheInMemory( true )
                .cacheOnDisk( true )
                .displayer( new FadeInImageListener() )
                .bitmapConfig( Bitmap.Config.RGB_565 )
                .build();

        // Create and apply the configuration to the default image loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( context )
                .threadPoolSize( 5 )
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage( 20 )
                .diskCacheSize( 30 * 1024 * 1024 )
                .defaultDisplayImageOptions( defaultOptions )
                .build();

        // The default options use RGB_565, 2 bytes per pixel, halving memory against ARGB_8888.
        // The blur loader below keeps ARGB_8888 for its post-processed bitmaps.
        ImageLoader.getInstance().init( config );

        // Configure the shared image loader
        DisplayImageOptions sharedOptions = new DisplayImageOptions.Builder()
                .cacheInMemory( true )
                .cacheOnDisk( true )
                .bitmapConfig( Bitmap.Config.RGB_565 )
                .build();

        // Create and apply the configuration to SharedLoader
        ImageLoaderConfiguration sharedConfig = new ImageLoaderConfiguration.Builder( context )
                .threadPoolSize( 5 )
                .memoryCacheSizePercentage( 10 )
                .diskCacheSize( 50 * 1024 * 1024 )
                .defaultDisplayImageOptions( sharedOptions )
                .build();

        SharedLoader.getInstance().init( sharedConfig );

        // Configure the blur image loader
        DisplayImageOptions blurOptions = new DisplayImageOptions.Builder()
                .cacheInMemory( true )
                .cacheOnDisk( true )
                .bitmapConfig( Bitmap.Config.ARGB_8888 )
                .postProcessor(new BlurProcessor())
                .build();

        // Create and apply the configuration to BlurLoader
        ImageLoaderConfiguration blurConfig = new ImageLoaderConfiguration.Builder( context )
                .threadPoolSize( 5 )
                .memoryCacheSize( 3 * 1024 * 1024 )
                .diskCacheSize( 3 * 1024 * 1024 )
                .defaultDisplayImageOptions( blurOptions )
                .build();

        BlurLoader.getInstance().init( blurConfig );
    }

    public static boolean isNetworkOnline()
    {
        return Kit.isNetworkOnline();
    }

    /**
     * GET_ACTIVITIES only affects what the returned info holds. The answer is true whenever the
     * lookup succeeds, and false on NameNotFoundException.
     */
    public static boolean isPackageInstalled( Context context, String packageName )
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            packageManager.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );

            return true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            return false;
        }
    }

    @Deprecated
    public Context getContext()
    {
        return context;
    }

    @Deprecated
    public UserSettings getSettings()
    {
        return settings;
    }

    public VideoResolution getVideoResolution()
            throws IOException
    {
        // A null or disconnected network raises IOException instead of returning a default
        // resolution.
        NetworkInfo info = StringUtils.getActiveNetworkInfo();
        if ( info == null || !info.isConnected() )
        {
            throw new IOException( "Network is unavailable" );
        }

        return resolveResolution( info.getType(), info.getSubtype() );
    }

    /**
     * Only Ethernet and Wi-Fi always get 720x405. Mobile gets 720x405 unless its subtype is 1xRTT,
     * CDMA, EDGE or GPRS. For example, mobile on EDGE gives 480x270, while mobile on LTE gives
     * 720x405. Any other connection type gets 480x270.
     */
    VideoResolution resolveResolution( int type, int subType )
    {
        boolean lightWeight = type != ConnectivityManager.TYPE_ETHERNET &&
                type != ConnectivityManager.TYPE_WIFI;
        if ( lightWeight )
        {
            lightWeight = type != ConnectivityManager.TYPE_MOBILE ||
                    subType == TelephonyManager.NETWORK_TYPE_1xRTT ||
                    subType == TelephonyManager.NETWORK_TYPE_CDMA ||
                    subType == TelephonyManager.NETWORK_TYPE_EDGE ||
                    subType == TelephonyManager.NETWORK_TYPE_GPRS;
        }

        return lightWeight ? VideoResolution.RESOLUTION_480x270 : VideoResolution.RESOLUTION_720x405;
    }

    public String getAppVersion()
    {
        // Returned unchanged if the package lookup throws.
        String versionName = "0.0";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );

            versionName = packageInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }

        return versionName;
    }

    public float getDensity()
    {
        return density;
    }
}
