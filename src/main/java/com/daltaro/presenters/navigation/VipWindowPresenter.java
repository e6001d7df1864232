/*
 * Sets up the overlay view from the window's config when constructed, and updateVipState
 * re-evaluates it on refresh. When the window is VIP and VipGate.isVipUser() is true, it registers
 * a USER listener, sets the go-VIP button and enables the overlay. Otherwise it removes the
 * listener and disables the overlay. The listener calls updateVipState again on user changes, so
 * the overlay follows the user's state until release.
 */
package com.daltaro.presenters.navigation;

import com.daltaro.StringUtils;
import com.daltaro.mvp.model.WindowConfig;
import com.daltaro.vip.VipGate;
import com.daltaro.mvp.view.VipOverlayView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Window;

import java.lang.ref.WeakReference;

public class VipWindowPresenter
{
	private VipOverlayView view;
	private Model model;
	private Window window;
	/**
	 * Non-null exactly while registered with the model; addVipListener and removeVipListener keep
	 * this in step.
	 */
	VipStateListener vipListener;

	public VipWindowPresenter(VipOverlayView view, Window window)
	{
		this.view = view;
		this.window = window;
		model = Model.getInstance();

		bindWindow();
	}

	public void refresh()
	{
		updateVipState();
	}

	public void release()
	{
		removeVipListener();
	}

	private void bindWindow()
	{
		WindowConfig config = new WindowConfig(window);
		view.setupWindow(config);
	}

	void updateVipState()
	{
		boolean vipAccessGranted = window.isVip() && VipGate.isVipUser();
		if (vipAccessGranted)
		{
			addVipListener();
			view.setGoVipButton(ComponentFacade.getVipButton());
			view.enableVipOverlay();
		}
		else
		{
			removeVipListener();
			view.disableVipOverlay();
		}
	}

	private void addVipListener()
	{
		// The guard stops repeated refreshes from registering a second listener.
		if (vipListener == null)
		{
			vipListener = new VipStateListener(this);
			model.addListener(vipListener, Model.Event.USER);
		}
	}

	void removeVipListener()
	{
		if (vipListener != null)
		{
			model.removeListener(vipListener, Model.Event.USER);
			// Cleared so a later addVipListener can register again.
			vipListener = null;
		}
	}

	static class VipStateListener implements Model.ModelListener
	{
		private WeakReference<VipWindowPresenter> presenterRef;

		VipStateListener(VipWindowPresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onModelChanged(Model model, Model.Event event, Object data)
		{
			VipWindowPresenter presenter = presenterRef.get();
			// A collected presenter or a non-USER event is ignored.
			if (presenter != null && Model.Event.USER == event) presenter.updateVipState();
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable t)
		{
			StringUtils.logException(t);
		}
	}
}
