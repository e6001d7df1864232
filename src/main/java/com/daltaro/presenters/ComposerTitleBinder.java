/*
 * Fills a TitleDescriptionView's title, description and optional thumbnail, hiding each text row
 * that StringUtils.isEmpty reports empty instead of leaving a blank row.
 */
package com.daltaro.presenters;

import android.view.View;

import com.daltaro.StringUtils;
import com.daltaro.mvp.view.TitleDescriptionView;

public class ComposerTitleBinder {
	private TitleDescriptionView view;

	public ComposerTitleBinder(TitleDescriptionView view) {
		this.view = view;
	}

	/**
	 * Uses the header font for the title, while the thumbnail variants use the plain title font.
	 */
	public void bindTitleDescription(CharSequence title, CharSequence description) {
		if (!StringUtils.isEmpty(title)) {
			view.setTitleText(title);
			view.setTitleVisibility(View.VISIBLE);
			view.setTitleHeaderFont();
		} else {
			view.setTitleVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(description)) {
			view.setDescriptionText(description);
			view.setDescriptionVisibility(View.VISIBLE);
			view.setDescriptionFont();
		} else {
			view.setDescriptionVisibility(View.GONE);
		}
	}

	/**
	 * The description is shown only when it is non-empty and hasDescription is true; either
	 * condition failing hides it.
	 */
	public void bindTitleDescriptionThumbnail(
			CharSequence title, CharSequence description, String imageUrl, boolean hasDescription) {
		if (!StringUtils.isEmpty(title)) {
			view.setTitleText(title);
			view.setTitleVisibility(View.VISIBLE);
			view.setTitleFont();
		} else {
			view.setTitleVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(description) && hasDescription) {
			view.setDescriptionText(description);
			view.setDescriptionVisibility(View.VISIBLE);
			view.setDescriptionFont();
		} else {
			view.setDescriptionVisibility(View.GONE);
		}

		// The thumbnail is set on every call, whatever imageUrl holds.
		view.setThumbnail(imageUrl);
	}

	public void bindTitleThumbnail(CharSequence title, String imageUrl) {
		if (!StringUtils.isEmpty(title)) {
			view.setTitleText(title);
			view.setTitleVisibility(View.VISIBLE);
			view.setTitleFont();
		} else {
			view.setTitleVisibility(View.GONE);
		}

		view.setThumbnail(imageUrl);
	}
}
