/*
 * Drives a paged room container: the constructor places the top navigation room and selects page
 * 1. subscribe attaches room-change and page-change consumers to WindowNavigationMediator and may
 * show the first-time tour, and unsubscribe disposes both. Each incoming room resolves a handler
 * class through the model's screen registry, then is either bound to the view or removed.
 * unsubscribe expects subscribe to have run first, because subscriptions is created there.
 */
package com.daltaro.presenters.navigation;

import android.util.Log;
import android.widget.LinearLayout;

import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.mvp.view.RoomPagerView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;

public class RoomViewPresenter
{
	private RoomPagerView view;
	/**
	 * Created fresh on each subscribe and holds both mediator disposables.
	 */
	io.reactivex.disposables.CompositeDisposable subscriptions;
	private Model model;
	/**
	 * Limits the tour to once per presenter instance, on top of the UserSettings flag.
	 */
	private boolean ftueShown = false;
	private RoomChangeConsumer roomChangeListener;
	private PageSelectionConsumer pageListener;

	public RoomViewPresenter(RoomPagerView roomViewsContainer)
	{
		view = roomViewsContainer;
		model = Model.getInstance();
		roomChangeListener = new RoomChangeConsumer(this);
		pageListener = new PageSelectionConsumer(this);
		showTopNavigation();
		// Page 1 is the resting page; onBackPressed returns here before navigating back.
		view.setSelectedPage(1);
	}

	public void subscribe()
	{
		WindowNavigationMediator mediator = WindowNavigationMediator.getInstance();
		io.reactivex.disposables.Disposable roomServiceListener = mediator.addRoomChangeListener(roomChangeListener);
		io.reactivex.disposables.Disposable pageServiceListener = mediator.subscribeToPageChanges(pageListener);
		subscriptions = new io.reactivex.disposables.CompositeDisposable();
		subscriptions.add(roomServiceListener);
		subscriptions.add(pageServiceListener);
		maybeShowFtue();
	}

	public void unsubscribe()
	{
		subscriptions.dispose();
	}

	public void onBackPressed()
	{
		// Back from any other page first returns to page 1; only on page 1 does it call
		// navigateBack.
		if (view.getSelectedPage() != 1)
		{
			view.setSelectedPage(1);
		}
		else
		{
			view.navigateBack();
		}
	}

	void showTopNavigation()
	{
		Room room = ComponentFacade.getTopNavigation();
		if (room != null)
		{
			// Top rooms are laid out horizontally; a null room from getTopNavigation skips this
			// entirely.
			Class<?> roomClass = resolveRoomClass(room);
			room.setRoomOrientation(LinearLayout.HORIZONTAL);
			try
			{
				view.setTopRoomView(roomClass, room);
			}
			catch (IllegalAccessException | InstantiationException | ClassCastException ex)
			{
				// Reflection failures from creating the view are reported with code 300 instead of
				// being thrown.
				int error_code = 300;
				String msg = Log.getStackTraceString(ex);
				StringUtils.reportError(error_code, msg);
			}
		}
	}

	private void maybeShowFtue()
	{
		if (!ftueShown && shouldShowFtue())
		{
			ftueShown = true;
			view.showFTUE();
		}
	}

	private boolean shouldShowFtue()
	{
		UserSettings settings = UserSettings.getInstance();
		if (settings.isPlayWelcome())
		{
			// The welcome flag is cleared before quick tours are checked, so it is used up even
			// when no tours exist and false is returned.
			settings.setPlayWelcome(false);
			return !StringUtils.isEmpty(ComponentFacade.getQuickTours());
		}
		return false;
	}

	void showRoom(Room room)
	{
		Class<?> roomClass = resolveRoomClass(room);
		// A null class means validation failed or the model has no matching screen, and the view
		// drops its current room.
		if (roomClass == null)
		{
			view.removeRoomView();
		}
		else
		{
			room.setRoomOrientation(LinearLayout.VERTICAL);
			bindRoomView(roomClass, room);
		}
	}

	Class<?> resolveRoomClass(Room room)
	{
		try
		{
			// A validation failure is reported with code 300 and resolves to null.
			StringUtils.validateRoom(room);
		}
		catch (IllegalStateException ex)
		{
			int code = 300;
			String msg = Log.getStackTraceString(ex);
			StringUtils.reportError(code, msg);
			return null;
		}

		Screen screen = room.getScreen();
		String screenId = screen.getReferenceId();
		// The room's own screen supplies only the reference id; the handler comes from the model's
		// screen with that id, or null if there is none.
		screen = model.getScreen(screenId);
		return screen != null ? screen.getHandler() : null;
	}

	/**
	 * Sets the main room view.
	 */
	private void bindRoomView(Class<?> clazz, Room room)
	{
		try
		{
			view.setRoomView(clazz, room);
		}
		catch (IllegalAccessException | InstantiationException | ClassCastException ex)
		{
			int error_code = 300;
			String msg = Log.getStackTraceString(ex);
			StringUtils.reportError(error_code, msg);
		}
	}

	void selectPage(int page)
	{
		view.setSelectedPage(page);
	}

	/**
	 * Swaps the current rooms with a new room identified by the room
	 * argument.
	 */
	static class RoomChangeConsumer implements io.reactivex.functions.Consumer<Room>
	{
		/**
		 * Holds the presenter by a strong reference, unlike the weakly referencing listeners
		 * elsewhere.
		 */
		private RoomViewPresenter presenter;

		RoomChangeConsumer(RoomViewPresenter presenter)
		{
			this.presenter = presenter;
		}

		@Override
		public void accept(Room room) throws Exception
		{
			presenter.showRoom(room);
		}
	}

	/**
	 * Switches to the page specified by the page argument.
	 */
	static class PageSelectionConsumer implements io.reactivex.functions.Consumer<Integer>
	{
		private RoomViewPresenter presenter;

		PageSelectionConsumer(RoomViewPresenter presenter)
		{
			this.presenter = presenter;
		}

		@Override
		public void accept(Integer page) throws Exception
		{
			// The Integer is unboxed here, so a null page would throw.
			presenter.selectPage(page);
		}
	}
}
