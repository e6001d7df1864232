package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Loading row at the end of a paged list; its spinner comes from the layout.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder
{
	public LoadingViewHolder(final View view)
	{
		super(view);
	}
}
