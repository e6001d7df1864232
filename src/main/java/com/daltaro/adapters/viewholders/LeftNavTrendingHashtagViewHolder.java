/*
 * Shows one row of the side navigation's trending hashtag list as "#tag", fills the selected row
 * with the configured colour, and sends taps to SideNavPresenter with the tag and the row's
 * relative position.
 */
package com.daltaro.adapters.viewholders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.Hashtag;
import com.daltaro.presenters.SideNavPresenter;

public class LeftNavTrendingHashtagViewHolder extends RecyclerView.ViewHolder
{
	private TextView mTextView;
	private SideNavPresenter mPresenter;
	private int mSelectedColor;

	public LeftNavTrendingHashtagViewHolder(final View view, final SideNavPresenter presenter, final Font font,
		final int fontColor, final int selectedColor)
	{
		super(view);

		mPresenter = presenter;
		mTextView = (TextView) view.findViewById(R.id.hashtag);
		// Without a font, the text view keeps its layout style and fontColor is not applied.
		if (font != null)
		{
			UIFactory.styleTextView(mTextView, font, fontColor);
		}
		mSelectedColor = selectedColor;
	}

	public void populate(final Hashtag tag, final boolean isSelected, final int relativePosition)
	{
		// For example, the tag "news" becomes "#news".
		final String text = String.format("#%s", tag.getTag());
		mTextView.setText(text);
		if(isSelected)
		{
			itemView.setBackgroundColor(mSelectedColor);
			// Removes the text view's own background so the row's selected colour shows behind the
			// text.
			mTextView.setBackgroundResource(0);
		}
		else
		{
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Each populate call sets a new listener that captures that call's tag and position,
		// replacing the one from the row's previous binding.
		itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mPresenter.selectHashtag(tag, relativePosition);
			}
		});
	}
}
