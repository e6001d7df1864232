/*
 * Declares a VIP live screen: showing and hiding chat, error toast visibility, a close button and
 * its dialog, toolbar setup, a sheet animation with a listener, and closing.
 */
package com.daltaro.mvp.view;

import android.view.animation.Animation;

import com.daltaro.model.ComponentAwareHandler;

public interface VipLiveScreenView extends ComponentAwareHandler
{
    void hideChat();

    void setErrorToastVisibility(boolean showToast);

    void setCloseVipButton();

    void showCloseVipDialog();

    /**
     * Passes an Animation.AnimationListener, so the caller can react when the animation starts,
     * ends or repeats.
     */
    void startAnimation(boolean showSheet, Animation.AnimationListener listener);

    void setToolBar();

    void showChat();

    void closeVipScreen();
}
