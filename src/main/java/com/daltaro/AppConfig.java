/*
 * Reads the app's configuration from resources once, when the class is first loaded, through
 * VictoriousApp.getAppResources. It can only be touched after VictoriousApp.onCreate has stored
 * the app context.
 */
package com.daltaro;

import android.content.res.Resources;

import com.creator.wassabiproductions.R;

import java.util.Locale;

/**
 * Core configuration values from resources declared here
 */
public class AppConfig
{
	/**
	 * Static fields are initialized in source order, so this must stay above every constant that
	 * reads it, or those reads would see null.
	 */
	private static Resources resources = VictoriousApp.getAppResources();

	// Key configuration values
	public static final boolean DEBUG = resources.getBoolean( R.bool.debug );
	public static final int SEQUENCE_PER_PAGE = resources.getInteger( R.integer.sequence_per_page );
	public static final int FOLLOW_PER_PAGE = resources.getInteger( R.integer.follow_per_page );
	public static final int CHAR_LIMIT = resources.getInteger( R.integer.char_limit );
	public static final String BUILD_NUMBER = resources.getString( R.string.build_number );
	public static final int CHAR_LIMIT_SMALL = resources.getInteger( R.integer.char_limit_small );
    /**
     * Locale.US keeps the result the same on every device, e.g. "release" becomes "RELEASE";
     * UserSettings feeds this to BackendEndpoint.valueOf.
     */
    public static final String BUILD_TYPE = resources.getString( R.string.build_type ).toUpperCase(Locale.US);
    public static final boolean AGE_GATE_ENABLED;
    static
    {
		String ageGate = resources.getString( R.string.is_age_gate_enabled );
        // Only the exact lowercase strings count; "Yes" or "TRUE" leave the gate off.
        AGE_GATE_ENABLED =  "yes".equals(ageGate) || "true".equals(ageGate);
    }
}
