/*
 * View contract for a chat overlay: loading and progress, an entry animation, showing,
 * positioning, hiding and refreshing a chat.
 */
package com.daltaro.mvp.view;

import android.view.animation.Animation;

import com.daltaro.model.festival.ForumChat;

public interface ForumChatView {
    void showLoading();

    void setProgress(int progress);

    void animateIn(Animation.AnimationListener listener, int offset);

    boolean isAnimating();

    void showChat(ForumChat chat);

    void setPosition(int position);

    void hideChat();

    void refresh();
}
