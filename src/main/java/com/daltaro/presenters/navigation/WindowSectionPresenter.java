/*
 * Shows the windows of one section. selectWindow passes the chosen window to WindowNavigator with
 * a tracking ping. subscribe listens for window navigation events from the mediator. An event is
 * applied only when its index is in range and its room id matches that window's destination
 * ignoring case; the window is then marked selected in the view and the mediator's pending event
 * is cleared. unsubscribe expects subscribe to have run first.
 */
package com.daltaro.presenters.navigation;

import com.daltaro.StringUtils;
import com.daltaro.mvp.view.WindowSelectionView;
import com.daltaro.model.Window;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.WindowNavigationEvent;
import com.daltaro.model.room.WindowNavigationMediator;

import java.lang.ref.WeakReference;
import java.util.List;

public class WindowSectionPresenter
{
	private List<Window> windows;
	private WindowSelectionView view;
	io.reactivex.disposables.Disposable subscription;
	WindowNavigationMediator mediator;

	public WindowSectionPresenter(WindowSelectionView view, WindowSection section)
	{
		this.windows = section.getWindows();
		this.view = view;
		this.view.setWindows(windows);
		mediator = WindowNavigationMediator.getInstance();
	}

	/**
	 * A new listener is made only when there is none or subscription.isDisposed() is true, so repeated
	 * calls do not register twice.
	 */
	public void subscribe()
	{
		if (subscription == null || subscription.isDisposed())
		{
			WindowNavigationListener consumer = new WindowNavigationListener(this);
			subscription = mediator.subscribeToWindowEvents(consumer);
		}
	}

	public void unsubscribe()
	{
		subscription.dispose();
	}

	public void selectWindow(int windowIndex)
	{
		if (!StringUtils.isEmpty(windows))
		{
			Window selection = windows.get(windowIndex);
			// notifyView is true, so a user selection also sends a view tracking ping.
			WindowNavigator.getInstance().showWindow(selection, true);
		}
	}

	void applySelectedWindow(int windowIndex)
	{
		if (windowIndex >= 0)
		{
			view.setSelectedWindow(windowIndex);
			// Cleared only after the selection is applied.
			mediator.clearWindowChangeEvent();
		}
	}

	void handleWindowEvent(WindowNavigationEvent event)
	{
		int windowIndex = event.getWindowIndex();
		// Rejects negative and out-of-range indices; for example, index 3 with three windows is
		// ignored.
		if (windowIndex < windows.size() && windowIndex >= 0)
		{
			Window window = windows.get(windowIndex);
			// Window indices overlap between sections, so the room id must also match; windows
			// without a destination never match.
			if (window.getDestination() != null && event.getRoom().getId().equalsIgnoreCase(window.getDestination().getId()))
			{
				applySelectedWindow(windowIndex);
			}
		}
	}

	static class WindowNavigationListener implements io.reactivex.functions.Consumer<WindowNavigationEvent>
	{
		private WeakReference<WindowSectionPresenter> presenterRef;

		WindowNavigationListener(WindowSectionPresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void accept(WindowNavigationEvent windowNavigationEvent) throws Exception
		{
			WindowSectionPresenter presenter = presenterRef.get();
			// A collected presenter simply drops the event.
			if (presenter != null) presenter.handleWindowEvent(windowNavigationEvent);
		}
	}
}
