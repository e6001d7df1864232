/*
 * Holds a ContentReference together with a position; the position starts at 0 and nothing in this
 * class changes it.
 */
package com.daltaro.activities.a;

import com.daltaro.model.festival.ContentReference;

public class ContentReferenceWrapper
{
	protected ContentReference contentReference;
	private int position = 0;

	public ContentReferenceWrapper(ContentReference model)
	{
		contentReference = model;
	}

	public int getPosition()
	{
		return this.position;
	}

	public ContentReference getContentReference()
	{
		return this.contentReference;
	}
}
