/*
 * Shows web content in a WebView and leaves navigation decisions and back history to a
 * WebViewPresenter. The arguments hold either a serialized WebRoom or a legacy html or url string,
 * and that choice decides which presenter constructor runs. The presenter drives the page through
 * the WebPageView methods. The WebViewClient hands each URL navigation to the presenter and
 * reports page starts. The WebView's own history is cleared after every load, so back navigation
 * relies on the presenter's history.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.room.WebRoom;
import com.daltaro.presenters.WebViewPresenter;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.mvp.view.WebPageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class WebViewFragment extends Fragment implements RoomView<WebRoom>, WebPageView {

    private static final String HTML_MIME_TYPE = "text/html";
    private static final String DEFAULT_TEXT_ENCODING = "utf-8";
    /**
     * Argument keys for the legacy path; initializeLegacyURLPresenter reads both, and an absent
     * one comes back null.
     */
    public static final String HTML = "html";
    public static final String URL = "url";
    static final String WEB_ROOM = "webroom";

    /**
     * Marker with no members and source retention, so it is discarded after compilation and adds
     * no check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WebType {}

    /**
     * Set to null in onDestroy; the client checks for null so late callbacks are ignored.
     */
    WebView androidWebView;
    private Toolbar toolbar;
    WebViewPresenter webViewPresenter;
    private boolean isVisibleToUser;


    @Override
    public void setRoom(WebRoom room) {
        setArguments(createBundle(room));
    }

    /**
     * The second argument is the value stored under the key; with URL as the key it becomes the
     * legacy page address.
     */
    public static Fragment createWebViewFragment(@WebType String bundleKey, String webType) {
        Fragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(createBundle(bundleKey, webType));
        return webViewFragment;
    }

    static Bundle createBundle(@WebType String bundleKey, String webType) {
        Bundle bundle = new Bundle();
        bundle.putString(bundleKey, webType);
        return bundle;
    }

    private static Bundle createBundle(WebRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(WEB_ROOM, room);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        androidWebView = (WebView) rootView.findViewById(R.id.web_view);
        androidWebView.setOnTouchListener(new WebViewTouchListener());

        initializeWebView();

        // Expects arguments from setRoom or createWebViewFragment.
        Bundle bundle = getArguments();
        Object obj = bundle.get(WEB_ROOM);
        // A stored WebRoom takes priority; otherwise the legacy html/url keys are read.
        if (obj != null) {
            WebRoom webRoom = (WebRoom) obj;
            initializeWebRoomPresenter(webRoom);
        } else {
            initializeLegacyURLPresenter(bundle);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter's history is cleared on every start.
        webViewPresenter.clearHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidWebView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (androidWebView != null) {
            // The WebView saves its own state into the same bundle as the fragment.
            androidWebView.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (androidWebView != null) {
            androidWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void loadHtml(String dataString) {
        // Loaded as UTF-8 HTML with no base URL and no history URL.
        androidWebView.loadDataWithBaseURL(null, dataString, HTML_MIME_TYPE, DEFAULT_TEXT_ENCODING, null);
    }

    @Override
    public void loadUrl(String actionUrl) {
        androidWebView.loadUrl(actionUrl);
    }

    @Override
    public void reload() {
        androidWebView.reload();
    }

    @Override
    public boolean canNavigateBack() {
        // Uses the presenter's history, since the WebView's own history is cleared after each
        // page.
        return webViewPresenter.canGoBack();
    }

    @Override
    public void navigateBack() {
        String backUrl = webViewPresenter.popHistory();
        // A null result loads nothing.
        if (backUrl != null) {
            androidWebView.loadUrl(backUrl);
        }
    }

    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    @Override
    public void styleToolbar(int rightIconRes) {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow defers to the presenter instead of finishing the
                // screen.
                webViewPresenter.goBack();
            }
        });
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        UIFactory.stylizeToolbar(toolbar, rightIconRes);
    }

    @Override
    public void navigateToDestination(Class<? extends Activity> activity, boolean finishCurrent, String actionUrl) {
        Uri uri = Uri.parse(actionUrl);

        Intent intent = new Intent(getContext(), activity);
        intent.setData(uri);

        if (finishCurrent) {
            // Together these flags start the target in a fresh task with the old task cleared.
            int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            intent.addFlags(intentFlags);
        }

        startActivity(intent);
    }

    @Override
    public void navigateToEmail(String actionUrl) {
        Uri uri = Uri.parse(actionUrl);
        // Opens a send-to intent with the parsed URI as data.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        WebSettings webSettings = androidWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName(DEFAULT_TEXT_ENCODING);

        // The client holds the fragment weakly.
        androidWebView.setWebViewClient(new WebClient(this));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before resume, onResume reports the stored flag instead.
        if (isResumed()) {
            webViewPresenter.onVisibilityChanged(isResumed(), isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewPresenter.onVisibilityChanged(isResumed(), isVisibleToUser);
    }

    void initializeWebRoomPresenter(WebRoom room) {
        webViewPresenter = new WebViewPresenter(this, room);
    }

    void initializeLegacyURLPresenter(Bundle bundle) {
        String html = bundle.getString(HTML);
        String actionUrl = bundle.getString(URL);
        webViewPresenter = new WebViewPresenter(this, html, actionUrl);
    }

    private static class WebViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Stops parent views from intercepting the WebView's gestures; returning false still
            // lets the WebView handle the touch.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    private static class WebClient extends WebViewClient {
        private WeakReference<WebViewFragment> ref;

        private WebClient(WebViewFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads, the request one for API 21 and up and the string one for older
            // versions, funnel into one helper.
            return shouldOverrideUrlLoading(request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoading(url);
        }

        private boolean shouldOverrideUrlLoading(String actionUrl) {
            WebViewFragment fragment = ref.get();
            // With no fragment, a destroyed WebView or an empty URL, false lets the WebView load
            // the URL itself.
            if (fragment == null || fragment.androidWebView == null || TextUtils.isEmpty(actionUrl)) {
                return false;
            }

            // A true result from the presenter stops the WebView from loading the URL.
            return fragment.webViewPresenter.shouldOverrideUrlLoading(actionUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // clear history after each page load
            if (view != null) {
                view.clearHistory();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebViewFragment fragment = ref.get();
            if (fragment != null) {
                // Each page start URL is reported to the presenter.
                fragment.webViewPresenter.onPageStarted(url);
            }
        }
    }
}
