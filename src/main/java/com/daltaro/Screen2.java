/*
 * Maps each screen to an integer id and to the activity or fragment class that shows it, with
 * static lookups that scan the constants in declaration order. Fragment entries pass a resource
 * id, while activity entries pass 0. The main constructor derives className from whichever class
 * is present, preferring the activity. fromId and fromFragmentClass return the first match or
 * null, so an entry that shares an id or a fragment class with an earlier one is never found.
 */
package com.daltaro;

import android.app.Activity;
import android.app.Fragment;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.ChangePasswordPage;
import com.daltaro.activities.ExperimentsPage;
import com.daltaro.activities.PushNotificationsPage;
import com.daltaro.activities.SplashPage;
import com.daltaro.activities.WebViewActivity;
import com.daltaro.fragments.MediaPreviewPageFragment;
import com.daltaro.fragments.PublishPollFragment;
import com.daltaro.fragments.SettingsFragment;

/**
 * Screens identified by an id and by their activity or fragment class.
 */
@Deprecated
public enum Screen2
{
	/**
	 * CHANNELS has no class, so its fragmentClass and className are null, and
	 * fromFragmentClass(null) returns it because it is declared first.
	 */
	CHANNELS(R.id.channels, null),
	CREATE_POLL(R.id.create_poll, PublishPollFragment.class, true),
	SETTINGS(R.id.settings, SettingsFragment.class),
	MEDIA_PREVIEW(R.id.media_preview, MediaPreviewPageFragment.class),

	/**
	 * Activity entries all share id 0, so fromId(0) stops at ANNOUNCEMENT_VIEW and never reaches
	 * the later ones.
	 */
	ANNOUNCEMENT_VIEW(WebViewActivity.class, 0),
	SPLASH(SplashPage.class, 0),
	CHANGE_PASSWORD(ChangePasswordPage.class, 0, true),
	PUSH_NOTIFICATION_CHANGE(PushNotificationsPage.class, 0, true),
	EXPERIMENTS(ExperimentsPage.class, 0, true),

	/**
	 * REFRESH has neither class and can only be found through fromId with its own id.
	 */
	REFRESH(null, 9102 );

	public final int id;
	public final Class<? extends Activity> activityClass;
	public final Class<? extends Fragment> fragmentClass;
	/**
	 * Null when neither class is set, as for CHANNELS and REFRESH.
	 */
	public final String className;

	private final boolean addToBackStack;

	Screen2( Class<? extends Activity> activityClass, int id )
	{
		this( activityClass, id, null, false );
	}

	Screen2( Class<? extends Activity> activityClass, int id, boolean addToBackStack )
	{
		this( activityClass, id, null, addToBackStack );
	}

	Screen2( int id, Class<? extends Fragment> fragmentClass )
	{
		this( null, id, fragmentClass, false );
	}

	Screen2( int id, Class<? extends Fragment> fragmentClass, boolean addToBackStack )
	{
		this( null, id, fragmentClass, addToBackStack );
	}

	Screen2( Class<? extends Activity> activityClass, int id, Class<? extends Fragment> fragmentClass,
			 boolean addToBackStack )
	{
		this.activityClass = activityClass;
		this.fragmentClass = fragmentClass;
		this.id = id;
		this.addToBackStack = addToBackStack;

		// An activity class takes precedence if both classes are given; the shown constants never
		// pass both.
		if( activityClass != null )
		{
			className = activityClass.getName();
		}
		else if( fragmentClass != null )
		{
			className = fragmentClass.getName();
		}
		else
		{
			className = null;
		}
	}

	/**
	 * Returns screen based on the id or null if the screen with the given id does not exist
	 */
	public static Screen2 fromId( int id )
	{
		Screen2 entry = null;

		for( Screen2 value : values() )
		{
			if( value.id == id )
			{
				entry = value;
				break;
			}
		}

		return entry;
	}

	public static Screen2 fromFragmentClass( Class<? extends Fragment> className )
	{
		Screen2 entry = null;

		for( Screen2 value : values() )
		{
			// Compares Class objects by identity, so a subclass of a listed fragment does not
			// match that fragment's entry.
			if( value.fragmentClass == className )
			{
				entry = value;
				break;
			}
		}

		return entry;
	}
}
