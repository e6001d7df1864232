/*
 * Opens a viewed item: content of type "link", matched case-insensitively, goes to the deep-link
 * handler when it is an app link and to an external URL launch otherwise; anything else, including
 * a null item or null content, opens CinemaActivity with the cinema type and origin tag.
 */
package com.daltaro.activities;

import android.content.Context;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.utils.DeepLinkHandler;

public class ContentLauncher
{
	public static void launch(Context context, final ViewedContent viewedContent, String cinemaType, String originTag)
	{
		final Content content = viewedContent == null ? null : viewedContent.getContent();

		if (content != null && "link".equalsIgnoreCase(content.getType()))
		{
			String link = content.getLink().getData();

			if (DeepLinkHandler.isAppLink(link))
			{
				openLink(context, link);
			}
			else
			{
				openUrl(context, link);
			}
		}
		else
		{
			CinemaActivity.startCinemaActivity(context, viewedContent, cinemaType, originTag);
		}
	}

	static void openLink(Context context, String link)
	{
		DeepLinkHandler.create(context).handleLink(link);
	}

	static void openUrl(Context context, String url)
	{
		StringUtils.launchUrl(url, context);
	}
}
