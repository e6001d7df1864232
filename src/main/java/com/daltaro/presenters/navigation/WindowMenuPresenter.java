/*
 * Shows the window menu sections, shows the first window of section 0, and follows room deep
 * links. On the computation thread, each deep-link id is turned into a WindowNavigationEvent that
 * holds the section index, window index and room; lookups that find a match are cached by id. Back
 * on the main thread, the section is selected in the view and a window-change event is published.
 * Page 2 is published only when both indices were found. resubscribeIfDisposed and dispose manage
 * the single subscription.
 */
package com.daltaro.presenters.navigation;

import android.support.v4.util.SimpleArrayMap;

import com.daltaro.StringUtils;
import com.daltaro.mvp.view.WindowSectionsView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Window;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationEvent;
import com.daltaro.model.room.WindowNavigationMediator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presents the window menu sections and follows room deep links
 * to the matching section and window.
 */
public class WindowMenuPresenter
{
	/**
	 * Only ids that matched are cached; misses are searched again each time. Read and written from
	 * the computation thread through findWindowEvent.
	 */
	private SimpleArrayMap<String, WindowNavigationEvent> eventCache;
	private WindowSectionsView view;
	private List<WindowSection> sections;
	io.reactivex.disposables.Disposable subscription;

	public WindowMenuPresenter(WindowSectionsView view)
	{
		this.view = view;
		sections = ComponentFacade.getWindowMenu();
		view.setWindowSections(sections);
		int firstCategory = 0;
		// Shows the first window of section 0 without a tracking ping, since notifyView is false.
		selectSection(firstCategory);

		// Must exist before subscribing, because deep-link lookups read it.
		eventCache = new SimpleArrayMap<>();
		subscribeToDeepLinks();
	}

	/**
	 * Resubscribes only when subscription.isDisposed() returns true; requires the subscription made in the
	 * constructor.
	 */
	public void resubscribeIfDisposed()
	{
		if (subscription.isDisposed()) subscribeToDeepLinks();
	}

	public void dispose()
	{
		subscription.dispose();
	}

	public void handleReadyState(boolean readyState, boolean stickyExists)
	{
		// The ping goes out only when both flags are true.
		if (readyState && stickyExists) WindowNavigator.getInstance().sendViewTrackingPing();
	}

	public void selectSection(int index)
	{
		// Empty sections, or an index at or beyond the size, do nothing.
		if (!StringUtils.isEmpty(sections) && index < sections.size())
		{
			WindowSection category = sections.get(index);
			List<Window> windows = category.getWindows();
			if (!StringUtils.isEmpty(windows))
			{
				Window firstWindow = windows.get(0);
				WindowNavigator.getInstance().showWindow(firstWindow, false);
			}
		}
	}

	void subscribeToDeepLinks()
	{
		// Subscription happens on the main thread, the lookup map runs on a computation thread,
		// and the three consumers run back on the main thread in the order listed.
		subscription = WindowNavigationMediator.getInstance()
											   .getRoomDeepLinkRelay()
											   .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
											   .observeOn(io.reactivex.schedulers.Schedulers.computation())
											   .map(new DeepLinkLookup(this))
											   .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
											   .doOnNext(new SectionSelectionConsumer(this))
											   .doOnNext(new WindowChangePublisher())
											   .subscribe(new DeepLinkPagePublisher());
	}

	WindowNavigationEvent findWindowEvent(String id)
	{
		WindowNavigationEvent event;
		// A cache hit returns the stored event. A miss scans sections in order and caches the
		// first match; if nothing matches, the fresh event is returned uncached.
		if (!eventCache.containsKey(id))
		{
			event = new WindowNavigationEvent();
			for (int sectionLocation = 0, sectionSize = sections.size(); sectionLocation < sectionSize; ++sectionLocation)
			{
				WindowSection section = sections.get(sectionLocation);
				List<Window> windows = section.getWindows();
				matchWindow(windows, id, event);
				// A window index above -1 is how a match is detected after matchWindow.
				if (event.getWindowIndex() > -1)
				{
					event.setSectionIndex(sectionLocation);
					eventCache.put(id, event);
					return event;
				}
			}
		}
		else event = eventCache.get(id);
		return event;
	}

	private void matchWindow(List<Window> windows, String destinationId, WindowNavigationEvent event)
	{
		for (int i = 0, size = windows.size(); i < size; ++i)
		{
			Window window = windows.get(i);
			Room destination = window.getDestination();
			String id = destination.getId();
			// Ids are compared ignoring case, for example "Lobby" matches "lobby"; break keeps the
			// first match in the section.
			if (id.equalsIgnoreCase(destinationId))
			{
				event.setWindowIndex(i);
				event.setRoom(destination);
				break;
			}
		}
	}

	void applySectionSelection(int index)
	{
		// A negative index (no match) leaves the view selection and the pending deep-link event
		// untouched.
		if (index >= 0)
		{
			view.setSectionSelected(index);
			WindowNavigationMediator.getInstance().clearRoomDeepLinkEvent();
		}
	}

	static class DeepLinkLookup implements io.reactivex.functions.Function<String, WindowNavigationEvent>
	{
		private WeakReference<WindowMenuPresenter> presenterRef;

		DeepLinkLookup(WindowMenuPresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public WindowNavigationEvent apply(String destinationId) throws Exception
		{
			WindowMenuPresenter presenter = presenterRef.get();
			if (presenter == null) return null;
			// An empty id becomes a new, empty event instead of a lookup.
			return StringUtils.isEmpty(destinationId)
				   ? new WindowNavigationEvent()
				   : presenter.findWindowEvent(destinationId);
		}
	}

	static class SectionSelectionConsumer implements io.reactivex.functions.Consumer<WindowNavigationEvent>
	{
		private WeakReference<WindowMenuPresenter> presenterRef;

		SectionSelectionConsumer(WindowMenuPresenter presenter)
		{
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void accept(WindowNavigationEvent windowNavigationEvent) throws Exception
		{
			WindowMenuPresenter presenter = presenterRef.get();
			if (presenter != null) presenter.applySectionSelection(windowNavigationEvent.getSectionIndex());
		}
	}

	static class WindowChangePublisher implements io.reactivex.functions.Consumer<WindowNavigationEvent>
	{
		@Override
		public void accept(WindowNavigationEvent windowNavigationEvent) throws Exception
		{
			WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
			// Only events with a found window are published to window listeners.
			if (windowNavigationEvent.getWindowIndex() >= 0)
			{
				mediator.publishWindowChangeEvent(windowNavigationEvent);
			}
		}
	}

	static class DeepLinkPagePublisher implements io.reactivex.functions.Consumer<WindowNavigationEvent>
	{
		@Override
		public void accept(WindowNavigationEvent windowNavigationEvent) throws Exception
		{
			int sectionIndex = windowNavigationEvent.getSectionIndex();
			int windowIndex = windowNavigationEvent.getWindowIndex();
			if (sectionIndex >= 0 && windowIndex >= 0)
			{
				// Page 2 is published only when both section and window were found;
				// RoomViewPresenter's PageSelectionConsumer then selects that page.
				WindowNavigationMediator.getInstance().publishPageChangeEvent(2);
			}
		}
	}
}
