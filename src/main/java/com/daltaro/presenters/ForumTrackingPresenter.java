/*
 * Sends tracking pings for a forum screen: screen views and close-button taps go out with the time
 * since first boot, while room views are pinged only when a room is present and the page is both
 * visible and focused.
 */
package com.daltaro.presenters;

import com.daltaro.activities.BaseActivity;
import com.daltaro.model.Screen;
import com.daltaro.model.room.Room;
import com.daltaro.net.Requests;

public class ForumTrackingPresenter
{
	private Screen.ForumScreen screen;
	private Room room;

	public ForumTrackingPresenter( Screen.ForumScreen screen, Room room )
	{
		this.screen = screen;
		this.room = room;
	}

	public void trackViewed()
	{
		Requests.sendTrackingPingWithSessionTime( screen.getTracking().getComponentViewTrackingUrls(), BaseActivity.timeSinceFirstBoot() );
	}

	public void trackClose()
	{
		// Screens without a close button send no tap ping.
		if( screen.getCloseButton() != null )
		{
			Requests.sendTrackingPingWithSessionTime( screen.getCloseButton().getTracking().getButtonTap(), BaseActivity.timeSinceFirstBoot() );
		}
	}

	public void onVisibilityChanged( boolean isVisibleToUser, boolean containsFocus )
	{
		boolean trackingStage = room != null && isVisibleToUser && containsFocus;
		if( trackingStage )
		{
			Requests.sendTrackingPing( room.getTracking().getComponentViewTrackingUrls() );
		}
	}
}
