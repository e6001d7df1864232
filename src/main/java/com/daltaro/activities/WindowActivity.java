/*
 * Hosts rooms as fragments in a vertical ViewPager whose pages are chosen by a RoomViewPresenter.
 * The presenter is subscribed between onStart and onStop. It calls back through RoomPagerView to
 * set the top room fragment or another room fragment, remove that room, change or read the page,
 * or start the quick tour. Launch and later intents pass through a DeepLinkHandler. Back presses
 * go to the presenter, which returns to default handling by calling navigateBack.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.window.VerticalPagerAdapter;
import com.daltaro.mvp.view.RoomPagerView;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.model.room.Room;
import com.daltaro.presenters.navigation.RoomViewPresenter;
import com.daltaro.thirdparty.verticalviewpager.VerticalViewPager;
import com.daltaro.utils.DeepLinkHandler;

import java.lang.ref.WeakReference;

public class WindowActivity<T extends Fragment & RoomView<Room>> extends BaseActivity implements RoomPagerView
{
	private RoomViewPresenter presenter;
	private VerticalPagerAdapter verticalPagerAdapter;
	private ViewPager verticalViewPager;
	private DeepLinkHandler deepLinkManager;

	@Override
	protected void createPage(final Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_window_home);
		verticalViewPager = (VerticalViewPager) findViewById(R.id.window_vertical_pager);
		verticalPagerAdapter = new VerticalPagerAdapter(getSupportFragmentManager());
		verticalViewPager.setPageTransformer(true, new WindowPageTransformer(this));
		verticalViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		verticalViewPager.setAdapter(verticalPagerAdapter);

		presenter = new RoomViewPresenter(this);
		deepLinkManager = new DeepLinkHandler(this);
		// The launch intent is handled here; onNewIntent handles later intents when this activity
		// is reused.
		deepLinkManager.handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		deepLinkManager.handleIntent(intent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Subscribing and unsubscribing are paired with onStart and onStop, so presenter updates
		// arrive only while the screen is visible.
		presenter.subscribe();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (presenter != null)
		{
			presenter.unsubscribe();
		}
	}

	@Override
	public void setTopRoomView(Class<?> fragmentClazz, Room room) throws IllegalAccessException, InstantiationException
	{
		// Built by reflection through the no-argument constructor; a class without an accessible
		// one throws the declared exceptions to the caller.
		Fragment fragment = (Fragment) fragmentClazz.newInstance();
		((RoomView) fragment).setRoom(room);
		verticalPagerAdapter.setTopRoomFragment(fragment);
		// Makes the pager rebuild its pages after the adapter's fragments change.
		verticalPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setRoomView(Class<?> fragmentClazz, Room room) throws IllegalAccessException, InstantiationException
	{
		Fragment fragment = (Fragment) fragmentClazz.newInstance();
		((RoomView) fragment).setRoom(room);
		verticalPagerAdapter.setRoomFragment(fragment);
		verticalPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void removeRoomView()
	{
		verticalPagerAdapter.removeRoomFragment();
		verticalPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setSelectedPage(final int pageNumber)
	{
		verticalViewPager.setCurrentItem(pageNumber);
	}

	@Override
	public void showFTUE()
	{
		StringUtils.startActivity(this, QuickTourActivity.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public int getSelectedPage()
	{
		return verticalViewPager.getCurrentItem();
	}

	@Override
	public void onBackPressed()
	{
		// The presenter decides, and default back handling runs only when it calls navigateBack.
		presenter.onBackPressed();
	}

	@Override
	public void navigateBack()
	{
		super.onBackPressed();
	}

	private static class WindowPageTransformer implements ViewPager.PageTransformer
	{
		private WeakReference<WindowActivity> activityRef;

		private WindowPageTransformer(WindowActivity activity)
		{
			activityRef = new WeakReference<WindowActivity>(activity);
		}

		@Override
		public void transformPage(final View page, final float position)
		{
			final WindowActivity activity = activityRef.get();
			if (activity != null)
			{
				// Alpha falls linearly with distance from the centre: position 0.25 or -0.25 gives
				// 0.75, while anything at or beyond -1, or above 1, stays 0.
				float transparency = 0.0f;
				if (position >= 0.0f && position <= 1.0f)
				{
					transparency = 1.0f - position;
				}
				else if (position > -1.0f && position < 0.0f)
				{
					transparency = 1.0f + position;
				}

				page.setAlpha(transparency);
				// Shifting X by minus position widths cancels the pager's sideways slide, and
				// shifting Y by position heights moves the page vertically instead; at position
				// 0.5, a 1000 px tall page sits 500 px down.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		}

	}
}
