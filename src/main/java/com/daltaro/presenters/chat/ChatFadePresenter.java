/*
 * Implements SwitchView by turning visibility toggles into ForumChatView calls: header visibility
 * becomes one of two alpha values passed along with a FadeAnimationListener, and loading becomes a
 * fade-in or fade-out animation resource. onChatUpdated shows the chat, then chooses both states
 * from view.isAnimating().
 */
package com.daltaro.presenters.chat;

import com.creator.wassabiproductions.R;
import com.daltaro.mvp.view.SwitchView;
import com.daltaro.mvp.view.ForumChatView;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.utils.FadeAnimationListener;

public class ChatFadePresenter implements SwitchView
{
	private ForumChatView view;
	private FadeAnimationListener animator;
	private int shownAlpha;
	private int hiddenAlpha;

	public ChatFadePresenter(ForumChatView view, int shownAlpha, int hiddenAlpha)
	{
		this.view = view;
		this.shownAlpha = shownAlpha;
		this.hiddenAlpha = hiddenAlpha;
		// The listener is created once with this presenter and reused by every setHeaderVisible
		// call.
		animator = new FadeAnimationListener(this);
	}

	public void onChatUpdated(ForumChat forumChat)
	{
		if (forumChat != null)
		{
			this.view.showChat(forumChat);
		}

		// This branch runs even when forumChat is null. While the view is animating, showLoading
		// runs and both header and loading are set visible; otherwise both are hidden.
		if (this.view.isAnimating())
		{
			dismiss();
			setHeaderVisible(true);
			setLoading(true);
		}
		else
		{
			setHeaderVisible(false);
			setLoading(false);
		}
	}

	public void hideChat()
	{
		setHeaderVisible(false);
		setLoading(false);
	}

	@Override
	public void setHeaderVisible(boolean visible)
	{
		int alpha = visible 
			? shownAlpha
			: hiddenAlpha;
		// The listener gets the target state before the view starts animating with it.
		animator.setShowing(visible);
		view.animateIn(animator, alpha);
	}

	@Override
	public void setLoading(boolean visible)
	{
		int indicator = visible
				? R.anim.qa_fade_in_alpha
				: R.anim.qa_fade_out_alpha;
		// The same animation resource id goes to both setProgress and setPosition.
		view.setProgress(indicator);
		view.setPosition(indicator);
	}

	@Override
	public void dismiss()
	{
		view.showLoading();
	}

	@Override
	public boolean isSelected()
	{
		return this.view.isAnimating();
	}

	@Override
	public void setEnabledState(boolean enabled)
	{
		// true hides the chat; false refreshes the view.
		if (enabled)
		{
			view.hideChat();
		}
		else
		{
			view.refresh();
		}
	}
}
