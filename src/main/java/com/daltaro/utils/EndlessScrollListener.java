package com.daltaro.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
	public static String TAG = EndlessScrollListener.class.getSimpleName();
	private int previousTotal = 0;
	private boolean loading = false;
	private int visibleThreshold = -1;
	private static final int defaultVisibleThreshold = 5;
	private int currentPage = 0;
	private LinearLayoutManager linearLayoutManager;

	protected EndlessScrollListener(LinearLayoutManager linearLayoutManager, int visibleThreshold)
	{
		this.linearLayoutManager = linearLayoutManager;
		this.visibleThreshold = visibleThreshold;
	}

    @Override
	public void onScrolled(RecyclerView view, int dx, int dy)
	{
		int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
		int visibleChild = view.getChildCount();
		int totalItemCount = linearLayoutManager.getItemCount();

		visibleThreshold = visibleThreshold < 0 ? defaultVisibleThreshold : visibleThreshold;

		if ( totalItemCount < previousTotal )
		{
			// The list was cleared or refreshed with fewer items, so track the new total.
			previousTotal = totalItemCount;
			loading = false;
		}

        if ( loading && totalItemCount > previousTotal)
        {
            // Still loading, but the total items has changed meaning we have loaded a few items.
            loading = false;
            previousTotal = totalItemCount;
        }
        else if ( !loading && ( totalItemCount - visibleChild ) <= ( firstVisibleItem + visibleThreshold ) )
        {
            // We've reached the threshold of on screen views and need to load more.
            currentPage++;
            onLoadMore( currentPage );
            loading = true;
        }
        else if (!loading && totalItemCount == 0)
        {
            // Seems our list may be empty, let's try to load one page worth.
            onLoadMore(currentPage);
        }
	}

	public abstract void onLoadMore( int currentPage );
}
