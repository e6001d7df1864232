/*
 * Runs the quick tour as a vertically paging pager with a custom page transform and a row of
 * indicator dots. createPage wires the pager to its adapter and page listener and builds one dot
 * per quick-tour entry. On each page selection the listener broadcasts the zero-based position and
 * moves the selected dot. The transformer and the listener each hold the activity only weakly.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.QuickTourPagerAdapter;
import com.daltaro.model.ComponentFacade;
import com.daltaro.thirdparty.verticalviewpager.VerticalViewPager;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.PageIndicator;

import java.lang.ref.WeakReference;

public class QuickTourActivity extends BaseActivity
{
	private PageIndicator dotIndicator;

	@Override
	protected void createPage(Bundle savedInstanceState)
	{
		// Inflate layout
		setContentView(R.layout.sub_flow_activity);

		// Set up pager
		final VerticalViewPager pager = (VerticalViewPager) findViewById(R.id.sub_flow_pager);
		// Turns off the overscroll glow at the first and last pages.
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Passing true makes the pager draw pages from last to first, so earlier pages are drawn
		// over later ones while the transform makes them overlap.
		pager.setPageTransformer(true, new TranslationPageTransformer(QuickTourActivity.this));

		// Get the container that holds the Dot Indicators
		LinearLayout dotsContainer = (LinearLayout) findViewById(R.id.dots_container);

		// Set up the adapter
		final QuickTourPagerAdapter pagerAdapter = new QuickTourPagerAdapter(getSupportFragmentManager());

		// Set up the Page Change Listener.
		final PageChangeListener pageChangeListener = new PageChangeListener(QuickTourActivity.this);

		// Listen to the pager
		pager.setAdapter(pagerAdapter);
		// This listener is the only thing that keeps the dots and the broadcast in step with the
		// pager.
		pager.addOnPageChangeListener(pageChangeListener);

		// Setup dot indicator
		int dotSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				20.0F,
				getResources().getDisplayMetrics());
		// The dot count comes from the quick-tour list, so setSelectedIndex(position) expects
		// pager positions to stay below that size.
		dotIndicator = new PageIndicator(dotsContainer, ComponentFacade.getQuickTours().size(), dotSize);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sets the tracker's trigger on every resume, not just the first.
		ChatRoomTracker.getInstance().setTrigger("quick_tour");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private static class TranslationPageTransformer implements ViewPager.PageTransformer
	{
		private WeakReference<QuickTourActivity> activityRef;

		private TranslationPageTransformer(QuickTourActivity activity)
		{
			activityRef = new WeakReference<QuickTourActivity>(activity);
		}

		@Override
		public void transformPage(View view, float position)
		{
			// Once the activity has been collected, the page is left untransformed.
			if (activityRef.get() != null)
			{
				// translate the page horizontally
				view.setTranslationX(view.getWidth() * -position);

				// translate the page vertically
				float y = view.getHeight() * position;
				// Pages ahead of the current one move up by an extra 700 raw pixels per position.
				// For a page of height 1920 at position 0.5, y is 960 and translationY becomes 960
				// - 350 = 610.
				if (position > 0)
				{
					// pages after the current one are shifted up
					view.setTranslationY(y - Math.abs(700 * position));
				}
				else
				{
					// The current page and earlier ones move by exactly height × position; at -1 a
					// page sits one full height above.
					view.setTranslationY(y);
				}
			}
		}
	}

	/**
	 * Listen for page changes
	 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * A weak reference, so the pager holding this listener does not keep a destroyed activity
		 * alive.
		 */
		private final WeakReference<QuickTourActivity> activityRef;

		private PageChangeListener(QuickTourActivity activity)
		{
			activityRef = new WeakReference<QuickTourActivity>(activity);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			final QuickTourActivity activity = activityRef.get();
			if (activity != null)
			{
				// Broadcast the selected position
				Intent broadcast = new Intent("sub flow action");
				broadcast.putExtra("sub flow component id", position);
				activity.sendBroadcast(broadcast);

				// Update the page indicator
				activity.dotIndicator.setSelectedIndex(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	}
}
