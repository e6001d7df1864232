/*
 * Shows a single question and the asker's name inside an existing root view for a VIP live event,
 * with fades timed by a ChatFadePresenter. init must run before setContent or clear, because it
 * looks up the text views, styles them from the event and creates the presenter. setContent only
 * stores the name and text and signals the presenter. The presenter then calls back showLoading to
 * write both into the views, and uses hideChat and refresh to make the root visible or gone.
 * isAnimating reports true while the question view is still empty.
 */
package com.daltaro.view.c;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.mvp.view.ForumChatView;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.net.UriParser;
import com.daltaro.presenters.chat.ChatFadePresenter;

public class QuestionView implements ForumChatView
{
    private View rootView;
    private VipLiveEvent liveEvent;
    private TextView userTextView;
    private TextView questionTextView;
    private ChatFadePresenter animator;
    /**
     * Delay and duration are used only to build the presenter in init.
     */
    private int delay;
    private int duration;

    private String userName;
    private CharSequence questionText;

    public QuestionView(VipLiveEvent liveEvent, View rootView, int delay, int duration)
    {
        this.liveEvent = liveEvent;
        this.rootView = rootView;
        this.delay = delay;
        this.duration = duration;
    }

    public Context getContext()
    {
        return rootView.getContext();
    }

    public void init()
    {
        questionTextView = (TextView) rootView.findViewById(R.id.question_view_question);
        userTextView = (TextView) rootView.findViewById(R.id.question_view_user);
        UIFactory.styleTextView(questionTextView, liveEvent.getFontQuestion(), liveEvent.getColorQuestion());
        UIFactory.styleTextView(userTextView, liveEvent.getFontUser(), liveEvent.getColorUserSays());
        // A TextView scrolls a marquee only while it is selected, so this enables scrolling if the
        // layout ellipsizes with marquee.
        questionTextView.setSelected(true);
        animator = new ChatFadePresenter(this, delay, duration);
    }

    public void setContent(String userName, CharSequence questionText)
    {
        this.userName = userName;
        this.questionText = questionText;
        // A question has no chat object, so null is passed and the presenter pulls the stored
        // values through showLoading.
        animator.onChatUpdated(null);
    }

    public void clear()
    {
        userName = null;
        questionText = null;
        questionTextView.setText(null);
        userTextView.setText(null);
        // Texts are cleared before the presenter's hide, so isAnimating reads empty from then on.
        animator.hideChat();
    }

    @Override
    public void showChat(ForumChat forumChat)
    {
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
        // The value is used as an animation resource id, and the same animation instance runs on
        // both text views.
        Animation animation = AnimationUtils.loadAnimation(getContext(), value);
        userTextView.startAnimation(animation);
        questionTextView.startAnimation(animation);
    }

    @Override
    public void setPosition(int value)
    {
    }

    @Override
    public void showLoading()
    {
        // The event's user template is filled with the stored name before display.
        String username = new UriParser(liveEvent.getTextUserSays()).userName(userName).parse();

        userTextView.setText(username);
        questionTextView.setText(questionText);
    }

    @Override
    public boolean isAnimating()
    {
        // Empty question text is reported as true, meaning nothing has been shown yet.
        return StringUtils.isEmpty(questionTextView.getText());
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
}
