package com.daltaro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.utils.FacebookLogin;

public class ActivityResultDispatcher
{
	public void onActivityResult( BaseActivity activity, int requestCode, int resultCode, Intent data )
	{
		// Cancelled results and results without data are dropped before any dispatch.
		if( data != null && resultCode != Activity.RESULT_CANCELED )
		{
			dispatchResult( activity, requestCode, resultCode, data );
		}
	}

	/**
	 * Dispatches the result to the Facebook login or to the fragment in the container
	 */
	private void dispatchResult( BaseActivity activity, int requestCode, int resultCode, Intent data )
	{
		FragmentManager fragmentManager = activity.getFragmentManager();

		// Notify Facebook in case this is a login result.
		if( requestCode == 64206 )
		{
			FacebookLogin.onActivityResult( requestCode, resultCode, data );
		}
		// Dispatch tweet results to the fragment in the container.
		else if( requestCode == 140 )
		{
			// Only the fragment currently in fragment_container receives this result. If the
			// container is empty, the result is dropped.
			Fragment fragment = fragmentManager.findFragmentById( R.id.fragment_container );

			if( fragment != null )
			{
				fragment.onActivityResult( requestCode, resultCode, data );
			}
		}
	}
}
