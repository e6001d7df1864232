/*
 * Shows a subscription paygate whose content, styling and flow are driven by a
 * VipPaygatePresenter. createPage reads the launch extras and hands them to the presenter, which
 * calls back into the SubscriptionPaygateView methods here to style the title, links and
 * backgrounds, and to inflate one button per product. Clicks go through onClick to the presenter,
 * which selects a product, opens the terms or privacy pages, or pauses and resumes the gate. When
 * a purchase result arrives, displaySuccessResult or displayFailResult swaps the product button
 * for a result overlay using the shared animations. They then schedule ClosePayGateRunnable, which
 * after a delay asks the presenter for the next step.
 */
package com.daltaro.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.mvp.view.SubscriptionPaygateView;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.VipPaygatePresenter;
import com.daltaro.utils.VideoBackgroundHelper;

import java.lang.ref.WeakReference;

public class VipPayGateActivity extends BaseActivity implements View.OnClickListener, SubscriptionPaygateView
{
	/**
	 * Milliseconds between a result being shown and ClosePayGateRunnable asking the presenter to
	 * act.
	 */
	public static final int PAY_GATE_CLOSE_DELAY = 2000;
	public static final String IS_CALLED_FROM_TUTORIAL = "is_called_from_tutorial";

	/**
	 * Offsets added to a product button's id to give its fail and success overlay ids: with a
	 * product id of 100, the success overlay becomes 101 and the fail overlay 102.
	 */
	private static final int FAIL_BUTTON_ID = 2;
	private static final int SUCCESS_BUTTON_ID = 1;

	private TextView vipPayGateExploreFirstButton;
	private TextView vipPayGateTakeATourButton;
	private Button vipPayGateTOS;
	private Button vipPayGatePrivacy;
	/**
	 * Created only when stylizeVideoBackground runs, so the lifecycle methods check it for null.
	 */
	private VideoBackgroundHelper videoBackgroundHelper;
	private ViewGroup rootLayout;
	private TextView vipPayGateTitle;
	private TextView vipPayGateSubTitle;
	private VipPaygatePresenter presenter;
	private LinearLayout buttonProductContainer;

	/**
	 * Each instance loads its own in createPage. Both result
	 * displays attach these same objects to their views.
	 */
	private Animation animationFadein;
	private Animation sizeDownAnimation;

	@Override
	protected void createPage(final Bundle savedInstanceState)
	{
		// Views are bound before the presenter starts, so the fields its view callbacks write into
		// are already set when startPaygate runs.
		setContentView(R.layout.activity_vip_paygate);
		initViews();
		setToolBar();

		Intent intent = getIntent();
		ContentReference contentReference = (ContentReference) getIntent().getSerializableExtra("content_reference");
		final String parentId = intent.getStringExtra("parent_id");
		final String context = intent.getStringExtra("source_context");
		final boolean isCalledFromTutorial = intent.getBooleanExtra(IS_CALLED_FROM_TUTORIAL, false);
		final int destinationScreen = getDestinationType(getIntent());

		presenter = new VipPaygatePresenter(this, isCalledFromTutorial);
		// The launch data is passed on as read; a missing content_reference extra reaches the
		// presenter as null.
		presenter.startPaygate(destinationScreen, contentReference, parentId, context);

		animationFadein = AnimationUtils.loadAnimation(this, R.anim.vip_button_fade_in_anim);
		sizeDownAnimation = AnimationUtils.loadAnimation(this, R.anim.vip_buton_scale_animation);
	}

	private void initViews()
	{
		rootLayout = (ViewGroup) findViewById(R.id.vip_activity_layout);
		vipPayGateTitle = (TextView) findViewById(R.id.paygate_title);
		vipPayGateSubTitle = (TextView) findViewById(R.id.paygate_subtitle);
		vipPayGateTOS = (Button) findViewById(R.id.terms);
		vipPayGatePrivacy = (Button) findViewById(R.id.privacy);
		vipPayGateTakeATourButton = (TextView) findViewById(R.id.take_tour_button);
		vipPayGateExploreFirstButton = (TextView) findViewById(R.id.explore_first_button);
		buttonProductContainer = (LinearLayout) findViewById(R.id.pay_gate_button_container);

		vipPayGateTOS.setOnClickListener(this);
		vipPayGatePrivacy.setOnClickListener(this);
	}

	private void setToolBar()
	{
		// Stores into the toolbar field inherited from BaseActivity; stylizeCloseIcon later sets
		// its navigation icon and click handler.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
	}

	@Override
	public void onBackPressed()
	{
		// Tracking is stopped before finishing, the same as on the close-icon path in iconPressed.
		presenter.stopTracking();
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Results go to the presenter first; BaseActivity's own handling is reached only through
		// handleActivityResult below.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finishPaygate()
	{
		finish();
	}

	@Override
	public void launchActivity(Class activityClass, ViewedContent viewedContent, String parentId, String context)
	{
		// The keys here are upper-case, unlike the lower-case keys createPage reads, and this
		// screen finishes once the next one is started.
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("viewed_content", viewedContent);
		intent.putExtra("PARENT_ID", parentId);
		intent.putExtra("SOURCE_CONTEXT", context);
		startActivity(intent);
		finish();
	}

	public void iconPressed(final View view)
	{
		presenter.stopTracking();
		finish();
	}

	private int getDestinationType(final Intent intent)
	{
		// Falls back to 2 when the launcher did not set access_type.
		return intent.getIntExtra("access_type", 2);
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.take_tour_button:
			{
				// Forwards this screen's launch intent, extras included, to the tour with
				// FLAG_ACTIVITY_CLEAR_TOP, then pauses the paygate and closes.
				StringUtils.startActivity(this, QuickTourActivity.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
				presenter.pausePaygate();
				finish();
				break;
			}

			case R.id.explore_first_button:
			{
				presenter.resumePaygate();
				finish();
				break;
			}

			case R.id.terms:
			{
				presenter.loadTos();
				break;
			}

			case R.id.privacy:
			{
				presenter.openWebView();
				break;
			}

			default:
			{
				// Any other id is taken to be a product button, since
				// initAndStylizeSubscriptionButton gives each one the id the presenter chose and
				// registers this listener on it.
				presenter.selectProduct(v.getId());
				break;
			}
		}
	}

	@Override
	public void initAndStylizeSubscriptionButton(final com.daltaro.model.festival.Button button, final int buttonID, final PurchaseProduct skuDetails)
	{
		// Inflating against the container without attaching lets its layout params apply; the row
		// is then added by hand, one row per call.
		final View containerView = LayoutInflater.from(this).inflate(R.layout.pay_gate_button_layout, buttonProductContainer, false);
		buttonProductContainer.addView(containerView);
		Button subscriptionButton = (Button) containerView.findViewById(R.id.button_vip_gate);
		ImageView successButton = (ImageView) containerView.findViewById(R.id.button_vip_gate_result);
		ImageView failButton = (ImageView) containerView.findViewById(R.id.button_vip_gate_fail);

		// All three views get ids derived from buttonID, so the ids of different products must be
		// more than 2 apart, or an overlay id would match another product's button.
		subscriptionButton.setId(buttonID);
		successButton.setId(buttonID + SUCCESS_BUTTON_ID);
		failButton.setId(buttonID + FAIL_BUTTON_ID);
		subscriptionButton.setOnClickListener(this);
		// Clearing the transformation method shows the text exactly as set, without any
		// transformation such as a theme's all-caps style.
		subscriptionButton.setTransformationMethod(null);

		button.setupButton(new ButtonCallback(subscriptionButton));
		button.getBackground().setStrokeColor(button.getColorBorder());
		button.getBackground().setStrokeWidth(button.getWidthBorder());

		// The corner radius equals the button height dimension, which is at least half the height,
		// so the overlay backgrounds get fully rounded ends.
		int cornerRadius = (int) (getResources().getDimension(R.dimen.pay_gate_button_height));
		button.getBackground().setRoundedCornerRadius(cornerRadius);

		// The success and fail overlays take this same background, so they match the button's
		// border colour, width and corners.
		button.getBackground().stylizeViewBackground(successButton);
		button.getBackground().stylizeViewBackground(failButton);
	}

	@Override
	public void stylizeTakeTourButton(com.daltaro.model.festival.Button button)
	{
		vipPayGateTakeATourButton.setOnClickListener(this);
		vipPayGateTakeATourButton.setVisibility(View.VISIBLE);
		vipPayGateTakeATourButton.setTransformationMethod(null);

		button.setupButton(new ButtonCallback(vipPayGateTakeATourButton));
	}

	@Override
	public void stylizeExploreFirstButton(com.daltaro.model.festival.Button button)
	{
		vipPayGateExploreFirstButton.setOnClickListener(this);
		vipPayGateExploreFirstButton.setVisibility(View.VISIBLE);
		vipPayGateExploreFirstButton.setTransformationMethod(null);

		button.setupButton(new ButtonCallback(vipPayGateExploreFirstButton));
	}

	@Override
	public void stylizeTOS(final CharSequence text, final Font font, final int color)
	{
		UIFactory.setFontAndColor(vipPayGateTOS, font, color);
		vipPayGateTOS.setTransformationMethod(null);
		vipPayGateTOS.setText(text);
	}

	@Override
	public void stylizePrivacy(final CharSequence text, final Font font, final int color)
	{
		UIFactory.setFontAndColor(vipPayGatePrivacy, font, color);
		vipPayGatePrivacy.setTransformationMethod(null);
		vipPayGatePrivacy.setText(text);
	}

	@Override
	public void stylizeBackground(final Background background)
	{
		background.stylizeViewBackground(rootLayout);
	}

	@Override
	public void stylizeVideoBackground(final Background background)
	{
		videoBackgroundHelper = new VideoBackgroundHelper(this, background, true);
		videoBackgroundHelper.attachToView(rootLayout);
	}

	@Override
	public void stylizeCloseIcon(final ImageOnImageButton background)
	{
		Drawable xImage = TemplateImageHelper.getImage(background.getImageForeground());
		toolbar.setNavigationIcon(xImage);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				iconPressed(v);
			}
		});
	}

	@Override
	public void stylizeTitle(final CharSequence title, final Font font, final int textColor)
	{
		vipPayGateTitle.setText(title);
		UIFactory.setFontAndColor(vipPayGateTitle, font, textColor);
	}

	@Override
	public void stylizeSubTitle(final CharSequence subTitle, final Font font, final int textColor)
	{
		vipPayGateSubTitle.setText(subTitle);
		UIFactory.setFontAndColor(vipPayGateSubTitle, font, textColor);
	}

	@Override
	public void displaySuccessResult(int buttonID)
	{
		// -1 means no product button is tied to the result, so nothing is animated or scheduled.
		if (buttonID != -1)
		{
			Button button = (Button) findViewById(buttonID);
			// The overlay is found through the id offset set up in
			// initAndStylizeSubscriptionButton.
			View successOverlayButton = findViewById(buttonID + SUCCESS_BUTTON_ID);
			successOverlayButton.setVisibility(View.VISIBLE);
			button.setAnimation(sizeDownAnimation);
			successOverlayButton.setAnimation(animationFadein);
			button.setText("");

			// The circular reveal needs API 21; older devices get only the fade-in.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Animator animator = setupRevealAnimation(successOverlayButton, button.getHeight() / 2);
				animator.start();
			}

			// The listener is replaced on each call and hides the product button once the shrink
			// ends, leaving only the overlay visible.
			sizeDownAnimation.setAnimationListener(new AnimationEndListener(this, button));
			startPayGateTransition();
		}
	}

	@Override
	public void displayFailResult(int buttonID)
	{
		if (buttonID != -1)
		{
			Button button = (Button) findViewById(buttonID);
			// Same sequence as displaySuccessResult, but using the fail overlay at buttonID plus
			// FAIL_BUTTON_ID.
			View failOverlayButton = findViewById(buttonID + FAIL_BUTTON_ID);
			failOverlayButton.setVisibility(View.VISIBLE);
			button.setAnimation(sizeDownAnimation);
			failOverlayButton.setAnimation(animationFadein);
			button.setText("");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Animator animator = setupRevealAnimation(failOverlayButton, button.getHeight() / 2);
				animator.start();
			}

			sizeDownAnimation.setAnimationListener(new AnimationEndListener(this, button));
			startPayGateTransition();
		}
	}

	@TargetApi(21)
	private Animator setupRevealAnimation(final View view, final int revealRadius)
	{
		// Reveals from the view's centre, growing from radius 0 to the radius passed in; for a
		// button 120 px tall that radius is 60 px.
		Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, 0, revealRadius);
		animator.setInterpolator(new BounceInterpolator());
		animator.setDuration(getResources().getInteger(R.integer.vip_animation_half_duration));
		return animator;
	}

	@Override
	public void displaySubscriptionVerified()
	{
		Toast.makeText(this, R.string.vip_subscription_verified_successfully, Toast.LENGTH_SHORT).show();
		// Hiding the product row stops further selections while the delayed close is pending.
		buttonProductContainer.setVisibility(View.GONE);
		closePayGateWithDelay();
	}

	@Override
	public void showTransactionErrorAndFinish()
	{
		Toast.makeText(this, R.string.error_issue_with_purchase, Toast.LENGTH_SHORT).show();
		buttonProductContainer.setVisibility(View.GONE);
		closePayGateWithDelay();
	}

	private void startPayGateTransition()
	{
		// The delayed close is scheduled before the animations start, so the presenter acts 2000
		// ms after the result appears, whether or not the animations have finished.
		closePayGateWithDelay();
		sizeDownAnimation.start();
		animationFadein.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (videoBackgroundHelper != null)
		{
			videoBackgroundHelper.pause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (videoBackgroundHelper != null)
		{
			videoBackgroundHelper.resume();
		}
	}

	private void closePayGateWithDelay()
	{
		// The runnable holds the activity only weakly, so this pending post does not keep a closed
		// screen alive.
		new Handler().postDelayed(new ClosePayGateRunnable(this), PAY_GATE_CLOSE_DELAY);
	}

	/**
	 * Adapts a TextView to the callback that a festival Button uses to apply its text, font,
	 * clickability and background.
	 */
	static class ButtonCallback implements com.daltaro.model.festival.Button.ButtonSetupCallback
	{
		private TextView textView;

		private ButtonCallback(TextView textView)
		{
			this.textView = textView;
		}

		@Override
		public void setButtonClickable(boolean isClickable)
		{
			textView.setClickable(isClickable);
		}

		@Override
		public void setButtonText(String text)
		{
			textView.setText(text);
		}

		@Override
		public void setFontAndColor(Font font, int textColor)
		{
			UIFactory.setFontAndColor(textView, font, textColor);
		}

		@Override
		public void setButtonBackground(Background background, boolean isRounded, int roundedCornerRadius, int strokeColor)
		{
			int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundedCornerRadius, textView.getContext().getResources()
					.getDisplayMetrics());
			background.setRoundedCornerRadius(isRounded ? 100 : 0);
			background.setStrokeWidth(borderSize);
			background.setStrokeColor(strokeColor);
			background.stylizeViewBackground(textView);
		}
	}

	/**
	 * Runs after PAY_GATE_CLOSE_DELAY. The finishing check stops the presenter from acting on a
	 * screen that was closed during the wait.
	 */
	private static class ClosePayGateRunnable implements Runnable
	{
		private WeakReference<VipPayGateActivity> activityRef;

		private ClosePayGateRunnable(VipPayGateActivity activity)
		{
			activityRef = new WeakReference<VipPayGateActivity>(activity);
		}

		@Override
		public void run()
		{
			VipPayGateActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing())
			{
				activity.presenter.handleStateAction();
			}
		}
	}

	private static class AnimationEndListener implements Animation.AnimationListener
	{
		private WeakReference<VipPayGateActivity> activityRef;
		private View button;

		public AnimationEndListener(VipPayGateActivity activity, View button)
		{
			activityRef = new WeakReference<VipPayGateActivity>(activity);
			this.button = button;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			//Ignoring
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Hides the button only while the activity is still reachable.
			if (activityRef.get() != null)
			{
				button.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			//Ignoring
		}
	}
}
