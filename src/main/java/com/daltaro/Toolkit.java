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

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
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
     * Replaced whenever init receives a different context. getInstance throws until the first
     * init.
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
        // Must run first: UserSettings gets its preferences from Kit, and the display metrics
        // below come from Kit.
        Kit.init( context );

		this.context = context;

        configureImageLoader( context.getApplicationContext() );

        // Building UserSettings here also records the version code that gates the cache block
        // below.
        settings = UserSettings.getInstance();

        Tools.initTextUnit( TypedValue.COMPLEX_UNIT_SP );

        DisplayMetrics metrics = new DisplayMetrics();
        Kit.getDisplay().getMetrics( metrics );
        // Read once, so later display changes are not reflected in getDensity.
        density = metrics.density;

		// The app version changed since the last launch
		if ( settings.isVersionChanged() )
		{
			// Runs on the first run too, because the stored version code starts at 0.
			d_2.b().d();
			d_2.b().f();

            SharedLoader.getInstance().d();
            SharedLoader.getInstance().f();

			FileCacheWriter cacheWriter = new FileCacheWriter( context );
			FileCacheWriter.clear( cacheWriter );
			cacheWriter.close();
		}
	}

    public static void init( Context context )
    {
        // Contexts are compared by identity, so an equal but distinct Context rebuilds the
        // Toolkit.
        if ( instance == null || instance.getContext() != context )
            instance = new Toolkit( context );
    }

	/**
	 * Getter for a constructed Toolkit class.
	 */
	public static Toolkit getInstance()
	{
        if ( instance == null )
            throw new IllegalStateException( "Toolkit has not been initialized." );

		return instance;
	}

    /**
     * RGB_565 uses 2 bytes per pixel and drops alpha, while ARGB_8888 uses 4. A 1000x1000 bitmap
     * takes 2,000,000 versus 4,000,000 bytes. The size arguments work out to 30 MiB (31,457,280
     * bytes), 50 MiB and 3 MiB.
     */
    private static void configureImageLoader( Context context )
    {
        // Configure the default image loader
        c_2 defaultOptions = new c_2.a_2()
                .a( true )
                .b( true )
                .c( true )
                .a( new FadeInImageListener() )
                .a( Bitmap.Config.RGB_565 )
                .a();

        // Create and apply the configuration to the default image loader
        e_2 config = new e_2.a_2( context )
                .a( 5 )
                .a()
                .c( 20 )
                .d( 30 * 1024 * 1024 )
                .a( defaultOptions )
                .b();

        d_2.b().a( config );

        // Configure the shared image loader
        c_2 sharedOptions = new c_2.a_2()
                .b( true )
                .c( true )
                .a( Bitmap.Config.RGB_565 )
                .a();

        // Create and apply the configuration to SharedLoader
        e_2 sharedConfig = new e_2.a_2( context )
                .a( 5 )
                .c( 10 )
                .d( 50 * 1024 * 1024 )
                .a( sharedOptions )
                .b();

        SharedLoader.getInstance().a( sharedConfig );

        // Configure the blur image loader
        c_2 blurOptions = new c_2.a_2()
                .b( true )
                .c( true )
                .a( Bitmap.Config.ARGB_8888 )
                .b(new BlurProcessor())
                .a();

        // Create and apply the configuration to BlurLoader
        e_2 blurConfig = new e_2.a_2( context )
                .a( 5 )
                .b( (int) ( 3 * 1024 * 1024 ) )
                .d( (int) ( 3 * 1024 * 1024 ) )
                .a( blurOptions )
                .b();

        BlurLoader.getInstance().a( blurConfig );
    }

    public static boolean isNetworkOnline()
    {
        return Kit.isNetworkOnline();
    }

    /**
     * Returns false only for NameNotFoundException.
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
        NetworkInfo info = StringUtils.getActiveNetworkInfo();
        if ( info == null || !info.isConnected() )
        {
            // Callers must handle this offline case: no active network, or one that is not
            // connected.
            throw new IOException( "Network is unavailable" );
        }

        return resolveResolution( info.getType(), info.getSubtype() );
    }

    /**
     * Ethernet and Wi-Fi get 720x405. Mobile also gets 720x405 unless its subtype is 1xRTT, CDMA,
     * EDGE or GPRS, and any other network type gets 480x270. Example: mobile LTE gives 720x405,
     * while mobile EDGE gives 480x270.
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
        // Falls back to "0.0" when the package lookup fails, matching
        // VictoriousApp.getAppVersionName.
        String tagName = "0.0";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );

            tagName = packageInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }

        return tagName;
    }

    public float getDensity()
    {
        return density;
    }
}
