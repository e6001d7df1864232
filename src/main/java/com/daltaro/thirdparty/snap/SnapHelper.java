package com.daltaro.thirdparty.snap;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the list to the item nearest its centre, and tells a callback which item settled there
 * each time scrolling stops.
 */
public class SnapHelper extends LinearSnapHelper
{
    private Callback callback;
    private int snappedPosition = RecyclerView.NO_POSITION;

    public interface Callback
    {
        void onPositionSnapped(int position);

        void onViewSnapped(View snapView);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView)
    {
        super.attachToRecyclerView(recyclerView);

        if (recyclerView != null)
        {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState)
                {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        notifySnapped(view);
                    }
                }
            });
        }
    }

    private void notifySnapped(RecyclerView recyclerView)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = layoutManager == null ? null : findSnapView(layoutManager);

        if (snapView == null || callback == null)
        {
            return;
        }

        int position = recyclerView.getChildAdapterPosition(snapView);
        // The view is reported on every stop, since its content may have been rebound; the
        // position only when it changed.
        if (position != RecyclerView.NO_POSITION && position != snappedPosition)
        {
            snappedPosition = position;
            callback.onPositionSnapped(position);
        }
        callback.onViewSnapped(snapView);
    }
}
