/*
 * Shows a response message with an avatar, a live label and a gradient header inside an existing
 * root view, all styled from a VipLiveEvent. init finds the views, applies fonts and colors and
 * creates a ChatFadePresenter, so it must come before bindChat or clear. bindChat stores the text
 * and draws the avatar at once through showChat, then hands the chat to the presenter. The
 * presenter calls back showLoading to set the text, and calls setProgress and setPosition to
 * animate the text and the avatar. The avatar comes from the user's default asset URL, or from a
 * bitmap drawn from the user's name when no usable URL exists.
 */
package com.daltaro.view.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.mvp.view.ForumChatView;
import com.daltaro.model.Background;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.presenters.chat.ChatFadePresenter;
import com.daltaro.utils.AvatarRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

public class ResponseView implements ForumChatView
{
    private View rootView;
    private VipLiveEvent liveEvent;
    private TextView responseTextView;
    private CircleImageView avatarView;
    private ChatFadePresenter animator;
    private int duration;
    private int delay;

    /**
     * Held between bindChat and the presenter's showLoading callback, so the text appears only
     * when the presenter calls for it.
     */
    private String responseText;

    public ResponseView(View rootView, VipLiveEvent liveEvent, int delay, int duration)
    {
        this.rootView = rootView;
        this.liveEvent = liveEvent;
        this.delay = delay;
        this.duration = duration;
    }

    public void init()
    {
        View messageHeader = rootView.findViewById(R.id.message_header_container);
        responseTextView = (TextView) rootView.findViewById(R.id.message_header_response);
        TextView chatHeadline = (TextView) messageHeader.findViewById(R.id.message_header_live_label);
        View gradient = messageHeader.findViewById(R.id.message_header_avatar_gradient);
        avatarView = (CircleImageView) messageHeader.findViewById(R.id.avatar);

        // The cast requires the event's response background to be a gradient; any other Background
        // type throws ClassCastException here.
        Background.GradientBackground gradientBackground = (Background.GradientBackground) liveEvent.getResponseGradientBackground();

        Drawable horizontalGradient = DisplayUtils.createHorizontalGradient(
                gradientBackground.getStartColor(), gradientBackground.getEndColor());
        gradient.setBackground(horizontalGradient);
        chatHeadline.setText(liveEvent.getTextLiveLabel());
        UIFactory.styleTextView(chatHeadline, liveEvent.getFontLiveLabel(), liveEvent.getColorLiveLabel());
        responseTextView.setBackgroundColor(liveEvent.getResponseBackgroundColor());
        UIFactory.styleTextView(responseTextView, liveEvent.getFontResponse(), liveEvent.getColorResponse());
        avatarView.setBorderColor(liveEvent.getAvatarBorderColor());
        animator = new ChatFadePresenter(this, delay, duration);
    }

    public void bindChat(ForumChat chat)
    {
        responseText = chat.getText();
        // The avatar is set before the presenter runs, so it is already in place when the text
        // animates.
        showChat(chat);
        animator.onChatUpdated(chat);
    }

    public void clear()
    {
        this.responseText = null;
        responseTextView.setText(null);
        // Clearing the text first makes isAnimating report true until the next bind.
        animator.hideChat();
    }

    @Override
    public void animateIn(Animation.AnimationListener listener, int animationId)
    {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
        animation.setAnimationListener(listener);
        rootView.startAnimation(animation);
    }

    @Override
    public void setProgress(int value)
    {
        Animation animation = AnimationUtils.loadAnimation(getContext(), value);
        responseTextView.startAnimation(animation);
    }

    /**
     * Here the position callback animates only the avatar, using the value as an animation
     * resource id.
     */
    @Override
    public void setPosition(int value)
    {
        Animation animation = AnimationUtils.loadAnimation(getContext(), value);
        avatarView.startAnimation(animation);
    }

    @Override
    public void showLoading()
    {
        responseTextView.setText(responseText);
    }

    @Override
    public boolean isAnimating()
    {
        // Empty response text is reported as true, meaning nothing has been shown yet.
        return StringUtils.isEmpty(responseTextView.getText());
    }

    @Override
    public void hideChat()
    {
        // The presenter's hideChat makes the root visible, and refresh makes it gone; invalidate
        // requests a redraw.
        rootView.setVisibility(View.VISIBLE);
        rootView.invalidate();
    }

    @Override
    public void refresh()
    {
        rootView.setVisibility(View.GONE);
        rootView.invalidate();
    }

    public Context getContext()
    {
        return rootView.getContext();
    }

    @Override
    public void showChat(ForumChat forumChat)
    {
        ForumUser user = forumChat.getUser();
        // A rendered fallback avatar takes its size from the avatar view's layout width.
        ViewGroup.LayoutParams avatarLayoutParams = avatarView.getLayoutParams();
        String avatarUrl = null;
        Asset avatar = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));

        if (avatar != null) avatarUrl = avatar.getImageUrl();

        // The remote image is used when the URL is non-empty and the chat is marked as own content
        // or the URL is not a placeholder. For example, a placeholder URL on another user's chat
        // falls through to a bitmap drawn from that user's name.
        if (!StringUtils.isEmpty(avatarUrl)
                && (forumChat.isOwnContent() || !StringUtils.isPlaceholderUrl(avatarUrl)))
        {
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
        }
        else
        {
            Bitmap bitmap = AvatarRenderer.createAvatar(
                    avatarView.getContext(),
                    user.getName(),
                    UIFactory.avatarTextSize,
                    avatarLayoutParams.width);

            avatarView.setImageBitmap(bitmap);
        }
    }
}
