package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row with nothing to bind, such as a list footer.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder
{
	public EmptyViewHolder(final View view)
	{
		super(view);
	}
}
