/*
 * Live VIP forum screen built from a stage fragment, a chat fragment and a composer fragment, with
 * a web-socket chat controller created from all three that calls back into the VipLiveScreenView
 * methods here. createPage wires the pieces in order: first views and fragments, then the socket
 * controller, then the reply listener, and finally the collapsible-stage controllers shared by the
 * stage fragment and the touch handler. A global-layout listener expands the stage when the soft
 * keyboard opens and keeps the composer's scroll height matched to the layout. The socket is asked
 * to disconnect on pause, retried on resume and disconnected on destroy.
 */
package com.daltaro.activities;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.fragments.ComposerFragment;
import com.daltaro.fragments.ForumChatFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.CloseButton;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.EndVipButton;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.presenters.ForumTrackingPresenter;
import com.daltaro.mvp.view.VipLiveScreenView;
import com.daltaro.utils.ChatSocketController;
import com.daltaro.utils.CollapsibleStageController;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.view.CoachMarkView;

import java.lang.ref.WeakReference;

@Deprecated
public class VipActivity extends BaseActivity implements VipLiveScreenView
{
	private Screen.ForumScreen forumScreen;

	private ComposerFragment composerFragment;

	private ForumChatFragment forumChatFragment;

	private StageFragment stageFragment;

	/**
	 * Null unless forumScreen names the web-socket network layer (see setLiveChat).
	 */
	private ChatSocketController socketForumManager;

	private View vipChatTint;

	private ImageView vipLiveIcon;

	private TextView screenTitle;

	private ForumTrackingPresenter vipPresenter;

	private View rootView;

	private ScrollTouchHandler verticalTouchListenerHelper;

	/**
	 * Expands and collapses the stage; the keyboard listener also uses it to expand the stage.
	 */
	private StageCollapseController chatScrollCallback;

	private TextView errorView;

	/**
	 * A positive answer ends the VIP event through the socket controller, and any other button
	 * only dismisses the dialog. The activity is held weakly, so clicks after it is gone do
	 * nothing.
	 */
	private static class CloseDialogListener implements DialogInterface.OnClickListener
	{
		private WeakReference<VipActivity> activityRef;

		private CloseDialogListener(VipActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			VipActivity activity = activityRef.get();
			if(activity != null)
			{
				switch(which)
				{
					// Yes button was pressed, close vip session.
					case DialogInterface.BUTTON_POSITIVE:
						activity.socketForumManager.endVipEvent();
						break;
					default:
						dialog.dismiss();
						break;
				}
			}
		}
	}

	private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		boolean coachmarksShown = false;
		/**
		 * -1 means no layout has been seen yet; the first pass seeds it so the starting height
		 * difference is not taken as the keyboard opening.
		 */
		private int previousKeyboardHeight = -1;
		WeakReference<VipActivity> activityRef;
		int viewHeight;
		int keyboardHeightDiff;

		public KeyboardLayoutListener(VipActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onGlobalLayout()
		{
			VipActivity activity = activityRef.get();
			if(activity != null)
			{
				View rootView = activity.rootView;

				viewHeight = rootView.getHeight();

				int screenHeight = rootView.getRootView().getHeight();
				// Full root height minus this layout's height. Example: root 1920 and layout 1920
				// give 0; if the keyboard shrinks the layout to 1100 the difference is 820, which
				// is more than 0, so the keyboard counts as opened.
				keyboardHeightDiff = screenHeight - viewHeight;

				if(previousKeyboardHeight < 0)
					previousKeyboardHeight = keyboardHeightDiff;

				// Height difference grew: the keyboard was opened
				if(keyboardHeightDiff > previousKeyboardHeight)
				{
					activity.onKeyboardOpened();
					previousKeyboardHeight = keyboardHeightDiff;
				}
				else if(keyboardHeightDiff < previousKeyboardHeight)
					previousKeyboardHeight = keyboardHeightDiff;

				// Runs on every layout pass so the composer's max scroll height follows the
				// current layout, toolbar and collapsed-stage heights.
				activity.composerFragment.setMaxScrollViewHeight(viewHeight, activity.toolbar.getLayoutParams().height, activity.stageFragment.getCollapsedStageHeight());

				// Coachmarks are shown once per listener, on its first layout pass.
				if(!coachmarksShown)
				{
					coachmarksShown = true;
					activity.showCoachmarks();
				}
			}
		}
	}

	@Override
	protected void createPage(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_vip_screen);

		rootView = findViewById(R.id.vip_layout);
		// The listener reads the fragments looked up below, which initViews fills in before any
		// layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

		initViews();

		forumScreen = (Screen.ForumScreen) model.getComponent(getClass());

		// Must run before setReplyListener, because it creates socketForumManager.
		setLiveChat();
		forumScreen.getBackground().stylizeViewBackground(findViewById(R.id.side_nav_activity_container));
		stylizeScreenTitle();
		stylizeErrorView();

		setToolBar();

		forumChatFragment.setReplyListener(socketForumManager);

		// The stage controller and StageCollapseController reference each other, so the second is
		// built from the first and then set back on it.
		CollapsibleStageController stageController = new CollapsibleStageController(stageFragment);
		chatScrollCallback = new StageCollapseController(stageController);
		stageController.setStageController(chatScrollCallback);

		stageFragment.setCollapsibleStageController(stageController);

		verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);

		vipPresenter = new ForumTrackingPresenter(forumScreen, null);
		vipPresenter.trackViewed();
	}

	private void initViews()
	{
		FragmentManager supportFragmentManager = getSupportFragmentManager();

		forumChatFragment = (ForumChatFragment) supportFragmentManager.findFragmentById(R.id.livechat_fragment);
		composerFragment = (ComposerFragment) supportFragmentManager.findFragmentById(R.id.composer_fragment);
		stageFragment = (StageFragment) supportFragmentManager.findFragmentById(R.id.top_stage);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		screenTitle = (TextView) findViewById(R.id.screen_title);
		errorView = (TextView) findViewById(R.id.connection_progress_view);
		vipChatTint = findViewById(R.id.vip_chat_tint);
		vipLiveIcon = (ImageView) findViewById(R.id.vip_live_icon);

		View chatComposerContainerView = findViewById(R.id.vip_activity_chat_composer_container);
		stageFragment.setTouchDelegatorView(chatComposerContainerView);
	}

	private void stylizeErrorView()
	{
		ErrorToast errorToast = Model.getInstance().getInitData().getErrorToast();

		UIFactory.setFontAndColor(errorView, errorToast.getFontTitle(), errorToast.getColorTitle());
		errorToast.getBackground().stylizeViewBackground(errorView);
	}

	private void stylizeScreenTitle()
	{
		UIFactory.setFontAndColor(screenTitle, forumScreen.getFontTitleVip(), forumScreen.getColorTitleVip());
		screenTitle.setText(forumScreen.getVipTitle());
	}

	@Override
	public void setToolBar()
	{
		// Add menu items.
		toolbar.inflateMenu(R.menu.menu_vip_screen);

		// Set X (Close) button.
		CloseButton closeButton = forumScreen.getCloseButton();
		if(closeButton != null)
		{
			Drawable closeImage = TemplateImageHelper.getRemoteImage(closeButton.getImageForeground(), R.drawable.x_icon);
			toolbar.setNavigationIcon(closeImage);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		ComponentFacade.getVipForumScreen().getNavigationBarAppearance().getBackground().stylizeViewBackground(toolbar);

		String liveIconUrl = UIFactory.getImageUrl(forumScreen.getVipLiveIndicatorIcon().getImageSet());
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(liveIconUrl, vipLiveIcon);
	}

	@Override
	public void onBackPressed()
	{
		// The bitwise | runs both calls, so composer plugins and the Q&A plugin both get closed;
		// back navigation and close tracking happen only when neither had anything open.
		boolean closed = composerFragment.tryCloseComposerPlugins() | composerFragment.tryCloseQAPlugin();

		if(!closed)
		{
			super.onBackPressed();
			vipPresenter.trackClose();
		}
	}

	private void setLiveChat()
	{
		forumChatFragment.getLiveChatCallback().removeAllObjects();
		// The socket controller is created only for this network-layer name; the composer is
		// configured either way.
		if("webSocket.networkLayer".equals(forumScreen.getNetworkLayerSource().getName()))
		{
			String baseUrl = StringUtils.getBaseUrl(getApplicationContext());
			socketForumManager = ChatSocketController.create(forumChatFragment, composerFragment, stageFragment, baseUrl, forumScreen.getNetworkResources(), model.getUserLogin(), this);
		}

		composerFragment.setComposerScreen(forumScreen.getComposer(), forumScreen.getNetworkResources(), true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(socketForumManager != null)
			socketForumManager.disconnect();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with retry in onResume.
		if(socketForumManager != null)
			socketForumManager.onDisconnectRequested();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(socketForumManager != null)
			socketForumManager.retry();
	}

	@Override
	public void setErrorToastVisibility(boolean show)
	{
		// Visibility changes only when it differs from the wanted VISIBLE or GONE state.
		if(errorView.getVisibility() != (show ? View.VISIBLE : View.GONE))
		{
			int visibility = show ? View.VISIBLE : View.GONE;
			errorView.setVisibility(visibility);
		}
	}

	@Override
	public void closeVipScreen()
	{
		// Show finished toast.
		Resources resources = getResources();
		Toast.makeText(this, resources.getString(R.string.vip_close_message), Toast.LENGTH_LONG).show();

		vipPresenter.trackClose();
		finish();
	}

	@Override
	public void setCloseVipButton()
	{
		// Show (X) close vip session button.
		toolbar.getMenu().findItem(R.id.item_close_vip_session).setVisible(true);

		// Clicks ask the socket controller to show the close confirmation.
		Button actionButton = (Button) findViewById(R.id.action_close_vip_session);
		actionButton.setText(forumScreen.getEndVipButton().getTextTitle());
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ask for vip close confirmation.
				socketForumManager.showVipDialog();
			}
		});
	}

	@Override
	public void showCloseVipDialog()
	{
		EndVipButton endVipButton = forumScreen.getEndVipButton();
		UIFactory.showConfirmationDialog(VipActivity.this,
		                        endVipButton.getTextTitle(),
		                        endVipButton.getGetTextConfirmationBody(),
		                        endVipButton.getTextConfirmationTitle(),
		                        new CloseDialogListener(VipActivity.this));
	}

	@Override
	public void startAnimation(boolean show, Animation.AnimationListener listener)
	{
		// When show is true the untint animation plays and the chat is revealed; when false, the
		// tint animation plays.
		int animation = show ? R.anim.vip_chat_untint : R.anim.vip_chat_tint;
		Animation tintingAnimation = getTintingAnimation(animation);
		tintingAnimation.setAnimationListener(listener);
		vipChatTint.startAnimation(tintingAnimation);
	}

	@Override
	public void hideChat()
	{
		// A visible, clickable tint consumes taps, so the chat underneath cannot be used while it
		// is hidden.
		vipChatTint.setVisibility(View.VISIBLE);
		vipChatTint.setClickable(true);
	}

	@Override
	public void showChat()
	{
		vipChatTint.setVisibility(View.GONE);
		vipChatTint.setClickable(false);
	}

	private Animation getTintingAnimation(int animationResource)
	{
		Animation scaleAnimation = AnimationUtils.loadAnimation(this, animationResource);
		// fillAfter keeps the final animated state once the animation ends.
		scaleAnimation.setFillAfter(true);
		return scaleAnimation;
	}

	private void showCoachmarks()
	{
		Screen screen = forumScreen;
		CoachMarkView.showCoachmarks(screen.getId(), ComponentFacade.getCoachmarks(), VipActivity.this);
	}

	private void onKeyboardOpened()
	{
		chatScrollCallback.expandStage();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every touch goes to the scroll handler first, and normal dispatch still runs afterwards.
		verticalTouchListenerHelper.onTouch(ev);

		View composerPluginsContainer = composerFragment.getView();
		if(composerPluginsContainer != null)
		{
			Rect outRect = new Rect();
			composerPluginsContainer.getGlobalVisibleRect(outRect);
			int yRawCoordinate = (int) ev.getRawY();
			// A touch above the composer's on-screen top hides the keyboard and closes composer
			// plugins. Example: with the composer top at 1400, raw y 600 qualifies and raw y 1500
			// does not.
			if(yRawCoordinate < outRect.top)
			{
				hideSoftKeyboard(this);
				composerFragment.tryCloseComposerPlugins();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
