/*
 * Declares a web page screen: loading by URL or HTML, reload, toolbar color, back navigation with
 * a boolean check, email navigation, and a move to an Activity subclass with an animation flag and
 * a URL.
 */
package com.daltaro.mvp.view;

import android.app.Activity;

import com.daltaro.model.ComponentAwareHandler;

public interface WebPageView extends ComponentAwareHandler
{
    void loadUrl(String url);

    void loadHtml(String html);

    void styleToolbar(int backgroundColor);

    void navigateBack();

    boolean canNavigateBack();

    void onBackPressed();

    void navigateToEmail(String email);

    void reload();

    /**
     * The Class<? extends Activity> bound means only Activity subclasses compile as the
     * destination.
     */
    void navigateToDestination(Class<? extends Activity> destinationActivity, boolean useSlideRightAnimation, String fullUrl);
}
