/*
 * Builds a message screen in code: a vertical, top-centred column of icon, title and message text,
 * padded with UIFactory sizes, fills the view, and a ProgressBar is centred above it. The progress
 * bar is hidden from the start. The public setters change only the icon, title and message, taking
 * either resource ids or direct values.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.sileria.android.Tools;

@Deprecated
public class MessageView extends FrameLayout {

	private LinearLayout container;
	private ImageView icon;
	private TextView titleView, messageView;
	private ProgressBar progressBar;

	public MessageView(Context context) {
		super(context);
		init();
	}
	
	/*-********************************
		Initialization Methods
	***********************************/

	private void init() {
		container = createLayout();
		
		// -1 is MATCH_PARENT for both width and height, so the column fills this view; the
		// progress bar, added after it, draws on top.
		this.addView(container, -1, -1);
		
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		progressBar = new ProgressBar(getContext());
		this.addView(progressBar, params);
		
		// GONE, so the progress bar takes no space in the layout.
		hideProgress();
	}

	private LinearLayout createLayout() {
		LinearLayout container = new LinearLayout(getContext());
		Tools tools = Tools.createNoIdInstance(getContext());
		
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER|Gravity.TOP);
		container.setPadding(UIFactory.contentPadding, UIFactory.contentPadding, UIFactory.contentPadding, UIFactory.contentPadding);
		
		// The icon is a fixed square of iconSize on each side, with side and top margins and
		// contentPadding below it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIFactory.iconSize, UIFactory.iconSize);
		layoutParams.setMargins(UIFactory.iconSideMargin, UIFactory.iconTopMargin, UIFactory.iconSideMargin, UIFactory.contentPadding);
		icon = tools.newImage();
		container.addView(icon, layoutParams);
	
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(UIFactory.contentPadding, UIFactory.textVerticalMargin, UIFactory.contentPadding, UIFactory.textVerticalMargin);
		titleView = UIFactory.createTextView(null, UIFactory.titleFont, UIFactory.messageTextColor, tools);
		container.addView(titleView, layoutParams);
		// The title gets the id R.id.title and at most three lines, while the message has no line
		// limit set here.
		titleView.setId(R.id.title);
		titleView.setMaxLines(3);
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(UIFactory.contentPadding, UIFactory.textVerticalMargin, UIFactory.contentPadding, UIFactory.textVerticalMargin);
		messageView = UIFactory.createTextView(null, UIFactory.messageFont, UIFactory.messageTextColor, tools);
		container.addView(messageView, layoutParams);
		
		return container;
	}
	
	/*-********************************
		Accessor Methods
	***********************************/

	public void setIcon(int iconRes) {
		icon.setImageResource(iconRes);
	}
	
	public void setIcon(Drawable iconDrawable) {
		icon.setImageDrawable(iconDrawable);
	}
	
	/**
	 * The resource-id variants look the text up through the view's context, and the String
	 * variants set it as given.
	 */
	public void setTitle(int titleRes) {
		titleView.setText(titleRes);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setMessage(int messageRes) {
		messageView.setText(messageRes);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
