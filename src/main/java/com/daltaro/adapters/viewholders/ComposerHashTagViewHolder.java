/*
 * Shows one suggested hashtag, prefixed with "#", in the composer's suggestion list and reports
 * taps on its text to a selection listener. populate applies the composer screen's text style when
 * a screen config was given, stores the hashtag and attaches the click handler. The
 * package-private getters expose the text view and the current hashtag.
 */
package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.adapters.ComposerHashTagAdapter;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;

public class ComposerHashTagViewHolder extends RecyclerView.ViewHolder
{
	private Hashtag mHashtag;
	private LinearLayout mHashTagContainerLL;
	private Screen.ComposerScreen mComposerScreen;
	private TextView mHashtagText;

	public ComposerHashTagViewHolder(final View view, final Screen.ComposerScreen composerScreen)
	{
		super(view);

		mComposerScreen = composerScreen;

		mHashTagContainerLL = (LinearLayout) view.findViewById(R.id.composer_hashtag_recycler_item_ll);
		mHashtagText = (TextView) view.findViewById(R.id.composer_hashtag_tv);
	}

	public void populate(final Hashtag suggestedHashtag, final ComposerHashTagAdapter.ComposerHashTagSelectedListener hashTagSelectedListener)
	{
		styleHashTagContainer();

		mHashtag = suggestedHashtag;
		// For example, the tag "music" is shown as "#music".
		mHashtagText.setText("#" + mHashtag.getTag());
		mHashtagText.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View view)
			{
				if (hashTagSelectedListener != null)
				{
					// The field is read at click time, so the listener gets the hashtag from the
					// most recent populate call.
					hashTagSelectedListener.onHashTagSelected(mHashtag);
				}
			}
		});
	}

	private void styleHashTagContainer()
	{
		// With no composer screen the text keeps the style from its layout.
		if (mComposerScreen != null)
		{
			//Styles Views to UIConfig
			UIFactory.applyTextStyle(mHashtagText, mComposerScreen.getFontSuggestedHashtagText(),
				mComposerScreen.getColorSuggestedHashtagText());
		}
	}

	TextView getHashtagText()
	{
		return mHashtagText;
	}

	Hashtag getHashtag()
	{
		return mHashtag;
	}
}
