/*
 * Displays either an HTML string or a URL in a WebView, with a WebViewPresenter deciding what to
 * load and how links are handled. createPage configures the WebView and passes both extras to the
 * presenter. The presenter calls back through the WebPageView methods to load content, style the
 * toolbar, and open other screens or email. WeakWebViewClient forwards each link navigation to the
 * presenter, and back presses walk the web history before leaving the screen.
 */
package com.daltaro.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.mvp.view.WebPageView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.presenters.WebViewPresenter;

import java.lang.ref.WeakReference;

@Deprecated
public class WebViewActivity extends BaseActivity implements WebPageView
{
	private static final String HTML_MIME_TYPE = "text/html";
	private static final String DEFAULT_TEXT_ENCODING = "utf-8";

	public static final String HTML = "html";
	public static final String URL = "url";

	WebView androidWebView;
	WebViewPresenter webViewPresenter;

	/**
	 * The param key chooses which extra createPage finds: openUrl(ctx, URL, link) leaves the HTML
	 * extra null. FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
	 */
	public static void openUrl(final Context context, final String param, final String url)
	{
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(param, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	@Override
	protected void createPage(final Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_web_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		androidWebView = (WebView) findViewById(R.id.web_view);
		initializeWebView();

		// Either value may be null when only one of HTML or URL was passed.
		final Bundle extras = getIntent().getExtras();
		final String html = extras.getString(HTML);
		final String url = extras.getString(URL);

		webViewPresenter = new WebViewPresenter(this, html, url);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		androidWebView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		androidWebView.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (androidWebView != null)
		{
			androidWebView.destroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView's back and forward history into the same bundle, so
		// onRestoreInstanceState can rebuild it.
		androidWebView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		androidWebView.restoreState(savedInstanceState);
	}

	@Override
	public void loadHtml(final String html)
	{
		// With a null base URL, the markup loads with no page origin for relative links; the text
		// is read as UTF-8.
		androidWebView.loadDataWithBaseURL(null, html, HTML_MIME_TYPE, DEFAULT_TEXT_ENCODING, null);
	}

	@Override
	public void loadUrl(final String url)
	{
		androidWebView.loadUrl(url);
	}

	@Override
	public void reload()
	{
		androidWebView.reload();
	}

	@Override
	public void onBackPressed()
	{
		// Back walks the WebView history first and leaves the screen only when there is none.
		if (canNavigateBack())
		{
			navigateBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean canNavigateBack()
	{
		return androidWebView.canGoBack();
	}

	@Override
	public void navigateBack()
	{
		androidWebView.goBack();
	}

	@Override
	public void styleToolbar(final int iconMask)
	{
		toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webViewPresenter.goBack();
			}
		});
		toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
		UIFactory.tintToolbar(toolbar, iconMask);
	}

	@Override
	public void navigateToDestination(final Class<? extends Activity> clazz, final boolean isExternal, final String uri)
	{
		Uri targetUri = Uri.parse(uri);
		Intent intent = new Intent(WebViewActivity.this, clazz);
		intent.setData(targetUri);

		if (isExternal)
		{
			// External destinations start in a fresh task that replaces the current one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		startActivity(intent);
	}

	@Override
	public void navigateToEmail(final String mailto)
	{
		Uri targetUri = Uri.parse(mailto);
		// ACTION_SENDTO with a mailto URI is handled by an email app rather than by this WebView.
		Intent intent = new Intent(Intent.ACTION_SENDTO, targetUri);
		startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView()
	{
		final WebSettings webSettings = androidWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName(DEFAULT_TEXT_ENCODING);
		// The client holds the activity only weakly, so the WebView does not keep it alive.
		androidWebView.setWebViewClient(new WeakWebViewClient(this));
	}

	private static class WeakWebViewClient extends WebViewClient
	{
		private WeakReference<WebViewActivity> activityRef;

		public WeakWebViewClient(final WebViewActivity activity)
		{
			activityRef = new WeakReference<WebViewActivity>(activity);
		}

		/**
		 * Both overloads are kept because newer WebViews call the request version and older ones
		 * the string version; both end in shouldOverride.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
		{
			final String url = request.getUrl().toString();

			return shouldOverride(url);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			return shouldOverride(url);
		}

		private boolean shouldOverride(final String url)
		{
			WebViewActivity activity = activityRef.get();
			// Returning false lets the WebView load the link itself, which also happens once the
			// activity is gone; true means the presenter has taken the navigation over.
			if (activity != null && url != null)
			{
				return activity.webViewPresenter.shouldOverrideUrlLoading(url);
			}
			return false;
		}
	}
}
