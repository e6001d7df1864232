/*
 * Shows a non-cancelable level-up or achievement dialog for an alert, at most once per alert id
 * per process. show() first filters the alert through shouldShowAlert, copies the alert user's fan
 * loyalty into the current login, then inflates the layout for the alert type. Level-up alerts
 * also start a background video on a TextureView, driven by AlertVideoCallback, which reaches back
 * to this dialog only through weak references. Badge, level label and icons are then filled in,
 * and the dismiss button acknowledges the alert and notifies the DismissListener.
 */
package com.daltaro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Alert;
import com.daltaro.model.AlertParams;
import com.daltaro.model.AnimatedBadge;
import com.daltaro.model.FanLoyalty;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoDownloadCache;
import com.daltaro.view.BadgeFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LevelUpDialog
{
	public interface DismissListener
	{
		public void onDismiss();
	}

	/**
	 * Alert ids already handled in this process, shared by every instance and guarded by
	 * synchronizing on the list itself; entries are never removed.
	 */
	private static final ArrayList<String> processedAlertIds = new ArrayList<>();

	/**
	 * Set by show() for level-up layouts before startBackgroundVideo binds the player to it.
	 */
	private TextureView textureView;
	/**
	 * Created in startBackgroundVideo and cleared by releaseVideo; the video listener and the
	 * callback read it.
	 */
	private TextureVideoView videoPlayer;
	/**
	 * Local cache path of the background video when that file exists, otherwise the remote URL
	 * from the alert params.
	 */
	private String videoSource;

	/**
	 * Weak so this object does not keep the activity alive; startBackgroundVideo and the video
	 * callback read it.
	 */
	private WeakReference<Activity> activityRef;

	/**
	 * Returns true only when the alert is new this session, a login exists, and the alert's user
	 * has fan loyalty. The id is recorded before the other checks, so an alert rejected for a
	 * missing login or user still counts as processed, and a later repeat is only acknowledged.
	 */
	private boolean shouldShowAlert(Alert alert, InitData initData, UserLogin userLogin)
	{
		//if this alert has been seen in this session, don't show it
		synchronized (processedAlertIds)
		{
			if (processedAlertIds.contains(alert.getId()))
			{
				Requests.acknowledgeAlert(alert.getId());
				return false;
			}
			else
			{
				processedAlertIds.add(alert.getId());
			}
		}

		//without a user login, acknowledge the alert and don't show it
		if (userLogin == null)
		{
			Requests.acknowledgeAlert(alert.getId());
			return false;
		}

		User user = alert.getParams().getUser();
		if (user == null)
		{
			String msg = "Alert id" + alert.getId() + " has null user!";
			Requests.sendTrackingPingForAppError(initData.getTracking().getError(), TrackingRequest.CLIENT_ERROR_ALERT_HAS_NULL_USER, msg);
			return false;
		}

		//warn and skip the alert if the user belonging to the alert has no fanloyalty for some reason
		if (user.getFanLoyalty() == null)
		{
			Requests.acknowledgeAlert(alert.getId());
			String msg = "Alert id" + alert.getId() + " has a user but no fanloyalty";
			Requests.sendTrackingPingForAppError(initData.getTracking().getError(), TrackingRequest.CLIENT_ERROR_ALERT_HAS_USER_BUT_NO_FANLOYALTY, msg);
			return false;
		}

		return true;
	}

	/**
	 * Returns false without showing anything when shouldShowAlert rejects the alert or its type is
	 * neither levelUp nor achievement; otherwise builds and shows the dialog and returns true.
	 * Must run on a thread with a Looper, since the badge step posts to a new Handler.
	 */
	@SuppressLint("InflateParams")
	public boolean show(Activity activity, final Alert alert, final DismissListener dismissListener)
	{
		final InitData initData = Model.getInstance().getInitData();
		UserLogin userLogin = Model.getInstance().getUserLogin();
		final View theView;
		final boolean isLevelUp;

		if (!shouldShowAlert(alert, initData, userLogin))
		{
			return false;
		}

		// Set before startBackgroundVideo, which builds the TextureVideoView from this reference.
		this.activityRef = new WeakReference<>(activity);
		com.daltaro.model.Font dbFont = initData.getLevelUpScreen().getFontLabel1();
		Typeface font = com.daltaro.UIFactory.getTypeface(dbFont);

		Resources resources = activity.getResources();
		final float fontSize1 = resources.getDimension(R.dimen.fanclub_levelup_tinyfont);
		final float fontSize2 = resources.getDimension(R.dimen.fanclub_levelup_smallfont);
		final float fontSize3 = resources.getDimension(R.dimen.fanclub_levelup_mediumfont);
		final float fontSize4 = resources.getDimension(R.dimen.fanclub_levelup_largefont);
		final float fontSize5 = resources.getDimension(R.dimen.fanclub_levelup_hugefont);

		// Not null here because shouldShowAlert already rejected alerts whose user or fan loyalty
		// is missing.
		FanLoyalty fanLoyalty = alert.getParams().getUser().getFanLoyalty();
		final int level = fanLoyalty.getLevel();
		userLogin.setFanLoyalty(fanLoyalty);

		final Dialog dialog = new Dialog(activity, R.style.DialogFragment);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses cannot close it, so the acknowledgement and the listener call happen only
		// through the dismiss button.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		String alertType = alert.getType();
		AnimatedBadge levelUpBadge = initData.getLevelUpScreen().getAnimatedBadge();
		AnimatedBadge achievementBadge = initData.getAchievementScreen().getAnimatedBadge();

		//error handling - we really should have animatedBadge but let's not crash if we don't
		if (levelUpBadge == null)
		{
			Requests.sendTrackingPingForAppError(initData.getTracking().getError(), TrackingRequest.CLIENT_ERROR_LEVELUP_MISSING_ANIMATIONBADGE, "levelUpScreen.AnimatedBadge is null!");
		}
		if (achievementBadge == null)
		{
			Requests.sendTrackingPingForAppError(initData.getTracking().getError(), TrackingRequest.CLIENT_ERROR_ACHIEVEMENT_MISSING_ANIMATIONBADGE, "achievementScreen.AnimatedBadge is null!");
		}

		//levelUp or achievement?
		int textColor;
		if (alertType.equals("levelUp"))
		{
			theView = dialog.getLayoutInflater().inflate(R.layout.dialog_level_up, null, false);

			textureView = (TextureView) theView.findViewById(R.id.sequence_texture_view);

			String backgroundSource = alert.getParams().getBackgroundVideo();

			// The remote URL is mapped to a cache file name; the cached file is used when it
			// exists, otherwise playback streams from the URL.
			String bgVideoFileName = AlertParams.getAlertBgFileName(backgroundSource);
			//get cached file of alert background video
			File videoLocalFile = VideoDownloadCache.getCacheFile(bgVideoFileName, activity);
			this.videoSource = videoLocalFile == null || !videoLocalFile.exists() ? null : videoLocalFile.getAbsolutePath();
			//fallback to remote url if video not found locally
			if (StringUtils.isEmpty(this.videoSource))
			{
				this.videoSource = alert.getParams().getBackgroundVideo();
			}

			// Must follow the videoSource assignment: AlertVideoCallback copies videoSource when
			// it is constructed, so a later change would not reach the player.
			startBackgroundVideo(bgVideoFileName);

			isLevelUp = true;
			textColor = (levelUpBadge != null) ? levelUpBadge.getColorText() : Color.WHITE;
		}
		else if (alert.getType().equals("achievement"))
			{
				theView = dialog.getLayoutInflater().inflate(R.layout.dialog_achievement, null, false);

				isLevelUp = false;
				textColor = (achievementBadge != null) ? achievementBadge.getColorText() : Color.WHITE;
			}
			else
			{
				// Unknown types return false; the id stays in processedAlertIds, so the same alert
				// is not shown later in this session.
				return false;
			}

		//slight delay (.4s)
		if (((alertType.equals("levelUp") && (levelUpBadge != null) && (level >= levelUpBadge.getMinLevel())) || ((alertType.equals("achievement")) && (achievementBadge != null) && (level >= achievementBadge.getMinLevel()))))
		{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					RelativeLayout avatarContainer = (RelativeLayout) theView.findViewById(R.id.avatar_container);

					BadgeFactory badgeFactory = new BadgeFactory(activity);

					double ratio = isLevelUp ? UIFactory.levelUpBadgeRatio : UIFactory.achievementBadgeRatio;
					BadgeFactory.addBadge(avatarContainer, ratio, true, isLevelUp, fanLoyalty);

					final ImageView badgeImage = (ImageView) avatarContainer.findViewById(R.id.badge);
					RelativeLayout.LayoutParams params;

					// Clears any ALIGN_TOP and RIGHT_OF anchors on the badge and re-centres it at
					// the top, above the title, with no margins.
					params = (RelativeLayout.LayoutParams) badgeImage.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_TOP, 0);
					params.addRule(RelativeLayout.RIGHT_OF, 0);
					params.addRule(RelativeLayout.ABOVE, R.id.title_textview);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					params.setMargins(0, 0, 0, 0);
					badgeImage.setLayoutParams(params);

					final TextView levelLabel = badgeFactory.addLevelLabel(false, level, isLevelUp, avatarContainer);
					levelLabel.setTextColor(textColor);
					levelLabel.setTypeface(font, Typeface.BOLD);
					// Level-up labels use the huge size, achievement labels the large one.
					levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLevelUp ? fontSize5 : fontSize4);

					if (alert.getType().equals("levelUp"))
					{
						TextView levelTextLabel = (TextView) avatarContainer.findViewById(R.id.badge_level_textlabel);
						levelTextLabel.setTextColor(textColor);
						levelTextLabel.setTypeface(font, Typeface.BOLD);
						levelTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize3);

						// animate
						levelLabel.setText(String.valueOf(level - 1));
						Animation fade_inout = AnimationUtils.loadAnimation(activity, R.anim.fade_inout);
						levelLabel.startAnimation(fade_inout);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run()
							{
								levelLabel.setText(String.valueOf(level));
							}
						}, 1000);
					}
				}
			}, 400);
		}

		TextView mTitleTextView = (TextView) theView.findViewById(R.id.title_textview);
		mTitleTextView.setText(alert.getParams().getTitle());
		mTitleTextView.setTypeface(font, Typeface.BOLD);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize3);

		TextView mDescriptionTextView = (TextView) theView.findViewById(R.id.description_textview);
		mDescriptionTextView.setText(alert.getParams().getDescription());
		mDescriptionTextView.setTypeface(font);
		mDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize2);

		Button mDismissButton = (Button) theView.findViewById(R.id.dismiss_button);
		mDismissButton.setText(initData.getLevelUpScreen().getButtonTitle());
		// Acknowledges first, then dismisses and calls the listener, which must not be null.
		mDismissButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				Requests.acknowledgeAlert(alert.getId());
				dialog.dismiss();
				dismissListener.onDismiss();
			}
		});

		List<String> iconUrls = alert.getParams().getIcons();

		// Each icon gets a fixed width of alertIconSize and the row's full height; images load
		// asynchronously through Universal Image Loader.
		if (!StringUtils.isEmpty(iconUrls))
		{
			LinearLayout mIconsLayout = (LinearLayout) theView.findViewById(R.id.icons_layout);
			mIconsLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (String url : iconUrls)
			{
				ImageView image = new ImageView(activity);

				int paramWidth = UIFactory.alertIconSize;
				int paramHeight = ViewGroup.LayoutParams.MATCH_PARENT;

				mIconsLayout.addView(image, new LinearLayout.LayoutParams(paramWidth, paramHeight));

				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, image);
			}

			mIconsLayout.invalidate();
		}

		// Set before show() so the dialog appears without a window animation.
		dialog.getWindow().getAttributes().windowAnimations = R.style.NoAnimationDialog;
		dialog.setContentView(theView);
		dialog.show();

		return true;
	}

	/**
	 * Only size changes are handled: the texture transform is rescaled to the video's dimensions,
	 * using the center_crop scale type set in startBackgroundVideo.
	 */
	private ExoPlayerWrapper.ExoPlayerListener videoListener = new ExoPlayerWrapper.ExoPlayerListener() {

		@Override
		public void onStateChanged(boolean playWhenReady, int playbackState)
		{
		}

		@Override
		public void onError(Exception e)
		{
		}

		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
		{
			videoPlayer.updateTransform(width, height);
		}
	};

	/**
	 * Static with weak references so a pending player callback does not keep the dialog or its
	 * activity alive; each step checks that they still exist.
	 */
	private static class AlertVideoCallback implements BaseVideoPlayer.PlayerCallback
	{
		private String fileName;
		private String videoSource;

		private WeakReference<LevelUpDialog> activityRef;

		public AlertVideoCallback(String fileName, LevelUpDialog dialog)
		{
			this.fileName = fileName;
			// Copied once here, so the source must be set before the callback is created.
			this.videoSource = dialog.videoSource;
			this.activityRef = new WeakReference<>(dialog);
		}

		/**
		 * Returns false if the dialog, its player or its activity has gone; otherwise builds a
		 * renderer from the source and cache file name and starts playback. An IOException while
		 * building also yields false.
		 */
		@Override
		public boolean preparePlayer()
		{
			LevelUpDialog dialog = activityRef.get();
			if (dialog == null)
			{
				return false;
			}

			BaseVideoPlayer videoPlayer = dialog.videoPlayer;
			if (videoPlayer == null)
			{
				return false;
			}

			Activity activity = dialog.activityRef.get();
			if (activity == null)
			{
				return false;
			}

			try
			{
				videoPlayer.setRendererBuilder(BaseVideoPlayer.createPlayerFromUrl(activity,
						videoSource,
						fileName,
						true,
						1));
				videoPlayer.play();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}

		@Override
		public void handleVideoError()
		{
		}

		/**
		 * Delegates to releaseVideo, which pauses the player and drops the reference.
		 */
		@Override
		public void releasePlayer()
		{
			LevelUpDialog dialog = activityRef.get();
			if (dialog != null)
			{
				dialog.releaseVideo();
			}
		}
	}

	/**
	 * Requires activityRef and textureView to be set; marks the player as playing with auto-play
	 * and center-crop scaling, then attaches the callback and the size listener.
	 */
	private void startBackgroundVideo(String fileName)
	{
		videoPlayer = new TextureVideoView(activityRef.get());

		videoPlayer.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
		videoPlayer.setScaleType("center_crop");

		videoPlayer.setView(textureView);

		videoPlayer.setAutoPlay(true);

		//set the callback
		videoPlayer.setCallback(new AlertVideoCallback(fileName, this));

		//set the listener
		videoPlayer.setListener(videoListener);
	}

	/**
	 * Pauses through onActivityPause and nulls the field, so repeated calls do nothing.
	 */
	private void releaseVideo()
	{
		if (videoPlayer != null)
		{
			videoPlayer.onActivityPause();
			videoPlayer = null;
		}
	}
}
