/*
 * Displays a content item as a title, a description and an optional thumbnail. The choice of what
 * to show is left to a ComposerTitleBinder, which receives this holder as its view. Each populate
 * overload forwards a different combination of fields to the binder. The TitleDescriptionView
 * setters write text, visibility and UIFactory text appearances onto the views. Thumbnails load
 * through the shared ImageLoader into a frame fixed at a 1.78 aspect ratio.
 */
package com.daltaro.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.UIFactory;
import com.daltaro.mvp.view.TitleDescriptionView;
import com.daltaro.presenters.ComposerTitleBinder;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class ContentRoomViewHolder extends RecyclerView.ViewHolder implements TitleDescriptionView
{
	private RoundedImageView thumbnail;
	private TextView title;
	private TextView description;
	private ComposerTitleBinder presenter;
	private AspectRatioFrameLayout aspectRatioFrameLayout;

	/**
	 * A width-to-height ratio of about 16:9, applied to the thumbnail frame each time a thumbnail
	 * is set.
	 */
	private static final float DEFAULT_ASPECT_RATIO = 1.78f;

	public ContentRoomViewHolder(final View view)
	{
		super(view);

		// Created before the view lookups but used only from populate, by which time every view
		// field is set.
		presenter = new ComposerTitleBinder(this);

		aspectRatioFrameLayout = (AspectRatioFrameLayout) view.findViewById(R.id.aspect_container);
		thumbnail = (RoundedImageView) view.findViewById(R.id.content_thumbnail);
		title = (TextView) view.findViewById(R.id.content_title);
		description = (TextView) view.findViewById(R.id.content_description);
	}

	public void populate(final CharSequence titleText, final CharSequence descriptionText)
	{
		presenter.bindTitleDescription(titleText, descriptionText);
	}

	public void populate(final CharSequence titleText, final CharSequence descriptionText, final String thumbnailUrl, final boolean hasThumbnail)
	{
		presenter.bindTitleDescriptionThumbnail(titleText, descriptionText, thumbnailUrl, hasThumbnail);
	}

	public void populate(final CharSequence titleText, final String thumbnailUrl)
	{
		presenter.bindTitleThumbnail(titleText, thumbnailUrl);
	}

	@Override
	public void setTitleText(final CharSequence titleText)
	{
		title.setText(titleText);
	}

	@Override
	public void setTitleVisibility(final int status)
	{
		// status is a View visibility constant such as View.VISIBLE or View.GONE.
		title.setVisibility(status);
	}

	@Override
	public void setTitleFont()
	{
		UIFactory.applyTextAppearance(title, UIFactory.contentTitleStyle);
	}

	@Override
	public void setTitleHeaderFont()
	{
		UIFactory.applyTextAppearance(title, UIFactory.contentHeaderStyle);
	}

	@Override
	public void setDescriptionText(final CharSequence descriptionText)
	{
		description.setText(descriptionText);
	}

	@Override
	public void setDescriptionVisibility(final int status)
	{
		description.setVisibility(status);
	}

	@Override
	public void setDescriptionFont()
	{
		UIFactory.applyTextAppearance(description, UIFactory.contentDescriptionStyle);
	}

	@Override
	public void setThumbnail(final String thumbnailUrl)
	{
		// The frame shape is set on every call, whatever the proportions of the image that loads.
		aspectRatioFrameLayout.setAspectRatio(DEFAULT_ASPECT_RATIO);
		ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnail);
	}

	public RoundedImageView getThumbnail()
	{
		return thumbnail;
	}
}
