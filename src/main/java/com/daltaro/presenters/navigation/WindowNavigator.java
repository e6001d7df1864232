/*
 * A lazily created singleton that remembers the current window and publishes its room destination
 * through WindowNavigationMediator. showWindow can send a tracking ping, then picks the window's
 * destination or a built default room. It then turns a USER model listener on or off depending on
 * the VIP check. onModelUpdated runs showWindow again with the stored window, with notifyView
 * true.
 */
package com.daltaro.presenters.navigation;

import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.Window;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;
import com.daltaro.support.listener.ModelCallbackListener;
import com.daltaro.vip.VipGate;

public class WindowNavigator implements ModelCallbackListener.Callback
{
	private static WindowNavigator instance;

	private Model model = Model.getInstance();
	private ModelCallbackListener<WindowNavigator> modelListener = new ModelCallbackListener<>(this);
	private WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
	/**
	 * The last shown window; sendViewTrackingPing and onModelUpdated need showWindow to have set
	 * it first.
	 */
	Window window;

	public static WindowNavigator getInstance()
	{
		if (instance == null)
		{
			instance = new WindowNavigator();
		}
		return instance;
	}

	WindowNavigator()
	{

	}

	@Override
	public void onModelUpdated()
	{
		// Runs again with the stored window, so the tracking ping is sent again.
		showWindow(window, true);
	}

	public void sendViewTrackingPing()
	{
		Requests.sendComponentViewTrackingPing(window.getTracking().getComponentViewTrackingUrls());
	}

	public void showWindow(Window window, boolean notifyView)
	{
		this.window = window;

		if (notifyView)
		{
			sendViewTrackingPing();
		}

		// When the destination is null or vipAllowed is true, a default room built from fixed ids
		// replaces it.
		boolean vipAllowed = window.isVip() && VipGate.isVipUser();
		Room destination = window.getDestination();
		if (destination == null || vipAllowed)
		{
			// Fall back to a default room
			String screenId = "defaultScreenId";
			String roomId = "defaultRoomId";
			Screen screen = new Screen(screenId);
			destination = new Room.Builder().setId(roomId)
											.setScreen(screen)
											.build();
		}

		// The listener stays registered only while vipAllowed is true, so a user change re-enters
		// showWindow through onModelUpdated.
		toggleListening(vipAllowed);
		mediator.publishRoomChange(destination);
	}

	void toggleListening(boolean subscribe)
	{
		if (subscribe)
		{
			model.addListener(this.modelListener, Model.Event.USER);
		}
		else
		{
			model.removeListener(this.modelListener);
		}
	}
}
