/*
 * Holds a loading row whose background is styled once, at construction, from the profile UI config
 * when a provider is given; without a provider the layout's own background stays.
 */
package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltaro.mvp.config.ProfileActivityUIConfigProvider;

public class ProgressBarViewHolder extends RecyclerView.ViewHolder
{
	private ProfileActivityUIConfigProvider profileActivityUIConfig;
	private View view;

	public ProgressBarViewHolder(final View view, final ProfileActivityUIConfigProvider profileActivityUIConfig)
	{
		super(view);

		this.view = view;
		this.profileActivityUIConfig = profileActivityUIConfig;
		setBackground();
	}

	private void setBackground()
	{
		if (profileActivityUIConfig != null)
		{
			profileActivityUIConfig.getUIConfig().stylizeViewBackground(view);
		}
	}
}
