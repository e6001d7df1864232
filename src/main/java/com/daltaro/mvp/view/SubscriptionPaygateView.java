/*
 * Declares the paygate screen: styling for the background, a video background, subscription
 * buttons, a close icon, tour and explore buttons and four text blocks; result display by int
 * code; verification, error and finish signals; activity launch; and forwarding of activity
 * results.
 */
package com.daltaro.mvp.view;

import android.content.Intent;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Font;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.ViewedContent;

public interface SubscriptionPaygateView extends ComponentAwareHandler
{
    void stylizeBackground(Background background);
    void stylizeVideoBackground(Background background);

    /**
     * Takes an index beside the Button and PurchaseProduct, so the call can be made once per
     * product with its position.
     */
    void initAndStylizeSubscriptionButton(Button button, int index, PurchaseProduct product);

    void stylizeCloseIcon(ImageOnImageButton closeIcon);
    void stylizeTakeTourButton(Button takeTourButton);
    void stylizeExploreFirstButton(Button exploreFirstButton);
    /**
     * Title, subtitle, terms and privacy all take a CharSequence, a Font and an int color, so
     * styled text can be passed as well as plain strings.
     */
    void stylizeTitle(CharSequence title, Font font, int fontColor);
    void stylizeSubTitle(CharSequence subTitle, Font font, int fontColor);
    void stylizeTOS(CharSequence tos, Font font, int fontColor);
    void stylizePrivacy(CharSequence privacy, Font font, int fontColor);

    void displaySuccessResult(int resultCode);
    void displayFailResult(int resultCode);
    void displaySubscriptionVerified();

    void showTransactionErrorAndFinish();

    /**
     * Takes the destination as a raw Class, with the content, an anchor id and a similar-source
     * string.
     */
    void launchActivity(Class destinationActivity, ViewedContent viewedContent, String anchorContentId, String similarSource);

    void finishPaygate();

    /**
     * Has the same parameters as Activity.onActivityResult, so a host activity can pass its three
     * arguments straight through.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
