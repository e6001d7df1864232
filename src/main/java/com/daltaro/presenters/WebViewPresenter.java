/*
 * Backs an in-app web page: each constructor loads either the given HTML or a URL, then styles the
 * toolbar. onPageStarted keeps a stack of visited URLs that skips a repeat of the top entry and
 * the HTTPS upgrade of an HTTP entry; canGoBack and popHistory read that stack.
 * shouldOverrideUrlLoading sends app links to the splash page and mailto links to email, and lets
 * the view load everything else.
 */
package com.daltaro.presenters;

import com.daltaro.activities.SplashPage;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.room.WebRoom;
import com.daltaro.mvp.view.WebPageView;
import com.daltaro.net.Requests;
import com.daltaro.utils.DeepLinkHandler;

import java.util.Stack;

public class WebViewPresenter
{
	private WebPageView view;
	private WebRoom webRoom;
	private Stack< String > history = new Stack< String >();
	private String html;
	private String url;

	public WebViewPresenter( WebPageView view, WebRoom webRoom )
	{
		this.view = view;
		this.webRoom = webRoom;

		loadInitialContent();
		view.styleToolbar( ComponentFacade.getNavBarIconTintColor() );
	}

	public WebViewPresenter( WebPageView view, String html, String url )
	{
		this.view = view;
		this.html = html;
		this.url = url;

		loadInitialContent();
		view.styleToolbar( ComponentFacade.getNavBarIconTintColor() );
	}

	public int historySize()
	{
		return history.size();
	}

	public void clearHistory()
	{
		history.clear();
	}

	public void onPageStarted( String url )
	{
		String prevUrl = "";
		if( !history.isEmpty() )
		{
			prevUrl = history.peek();
		}

		// same url as the previous entry, don't add to history
		if( prevUrl.equals( url ) )
		{
			return;
		}

		// check if previous url and new url are same in HTTP / HTTPS version
		boolean prevUrlHttps = prevUrl.startsWith( "https://" );

		boolean newUrlHttps = url.startsWith( "https://" );

		// new url is same as previous url but is HTTPS so return
		if( !history.isEmpty() && !prevUrlHttps && newUrlHttps )
		{
			if( prevUrl.substring( "http://".length() - 1 ).equals( url.substring( "https://".length() - 1 ) ) )
				return;
		}

		history.push( url );
	}

	public boolean canGoBack()
	{
		return historySize() > 1;
	}

	public String popHistory()
	{
		// The bottom entry is never popped, so with a single entry this returns it unchanged; on
		// an empty history, peek throws EmptyStackException.
		if( history.size() > 1 )
		{
			history.pop();
		}

		return history.peek();
	}

	/* Wiring */
	public void goBack()
	{
		if( view.canNavigateBack() )
		{
			view.navigateBack();
		}
		else
		{
			view.onBackPressed();
		}
	}

	public boolean shouldOverrideUrlLoading( String url )
	{
		// True means the URL was handled here; false means it was passed to view.loadUrl.
		boolean handledDeepLink = true;

		if( DeepLinkHandler.isAppLink( url ) )
		{
			view.navigateToDestination( SplashPage.class, /*deepLink*/true, url );
		}
		else if( url.startsWith( "mailto:" ) )
		{
			// The reload runs only for pages opened from a URL, before the mailto link is handed
			// to email.
			if( this.url != null )
			{
				view.reload();
			}

			view.navigateToEmail( url );
		}
		else
		{
			view.loadUrl( url );
			handledDeepLink = false;
		}

		return handledDeepLink;
	}

	public void onVisibilityChanged( boolean isVisibleToUser, boolean containsFocus )
	{
		boolean trackingStage = webRoom != null && isVisibleToUser && containsFocus;
		if( trackingStage )
		{
			Requests.sendTrackingPing( webRoom.getTracking().getComponentViewTrackingUrls() );
		}
	}

	private void loadInitialContent()
	{
		if( html != null )
		{
			view.loadHtml( html );
		}
		else
		{
			loadFallbackUrl();
		}
	}

	private void loadFallbackUrl()
	{
		// A room's content URL takes precedence over the url field, which is checked for an app
		// link only when there is no room.
		if( webRoom != null )
		{
			view.loadUrl( webRoom.getContentURL() );
		}
		else if( DeepLinkHandler.isAppLink( url ) )
		{
			view.navigateToDestination( SplashPage.class, /*deepLink*/true, url );
		}
		else
		{
			view.loadUrl( url );
		}
	}
}
