/*
 * Renders one notification row with the creator's avatar, the subject text and a formatted
 * timestamp, and routes taps. NotificationItemPresenter is bound to each notification and receives
 * this holder as its NotificationView, through which the VIP border and profile launch are
 * applied. Avatar taps go to the presenter, while taps on the row container pass the
 * notification's deep link to the list listener. The avatar is an image chosen from the user's
 * preview assets for the avatar width, or a bitmap drawn from the user's name when the user has no
 * assets. Text styles come from the notifications screen config when one is supplied.
 */
package com.daltaro.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.presenters.NotificationItemPresenter;
import com.daltaro.utils.AvatarRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, NotificationView
{
	/**
	 * Source label passed to the profile screen when it is opened from a notification.
	 */
	private static final String NOTIFICATION = "notification";

	private LinearLayout notificationContainer;
	private CircleImageView avatar;
	private TextView notificationMessage;
	private TextView notificationTime;
	private Screen.NotificationsScreen notificationsScreen;
	private NotificationListClickListener notificationListClickListener;

	private NotificationItemPresenter presenter;

	public interface NotificationListClickListener
	{
		void onNotificationClicked(String deepLink);
	}

	public NotificationViewHolder(final View view, final Screen.NotificationsScreen notificationsScreen,
		final NotificationListClickListener notificationListClickListener)
	{
		super(view);

		this.notificationsScreen = notificationsScreen;
		this.notificationListClickListener = notificationListClickListener;
		notificationContainer = (LinearLayout) view.findViewById(R.id.notification_list_container);
		avatar = (CircleImageView) view.findViewById(R.id.notification_list_avatar);
		// The holder itself handles avatar taps and hands them to the presenter in onClick.
		avatar.setOnClickListener(this);
		notificationMessage = (TextView) view.findViewById(R.id.notification_list_message);
		notificationTime = (TextView) view.findViewById(R.id.notification_list_time);

		this.presenter = new NotificationItemPresenter(this);

		if (notificationsScreen != null)
		{
			stylizeNotification();
		}
	}

	public void populate(final Notification notification)
	{
		this.presenter.bind(notification);

		final Context context = notificationContainer.getContext();
		// A null subject is shown as empty text.
		final String message = notification.getSubject() != null ? notification.getSubject() : "";
		final User user = notification.getCreatedBy();

		this.setAvatar(user);
		notificationMessage.setText(message);
		final String createdAt = notification.getCreatedAt();
		// createdAt is parsed as a decimal count of milliseconds; null becomes 0, and a
		// non-numeric string makes Long.parseLong throw NumberFormatException.
		final long createdAtMillis = createdAt == null ? 0L : Long.parseLong(createdAt);
		notificationTime.setText(StringUtils.formatTimestamp(context, createdAtMillis));
		// A fresh listener per populate call, so the deep link always comes from the notification
		// currently shown.
		notificationContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				if (notificationListClickListener != null)
				{
					notificationListClickListener.onNotificationClicked(notification.getDeepLink());
				}
			}
		});
	}

	public void setAvatar(final User user)
	{
		final ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
		// A null name becomes empty, so the generated avatar can still be drawn.
		final String userName = user.getName() != null ? user.getName() : "";

		// Whether the user has assets decides between loading a remote image and drawing one
		// locally.
		if (!StringUtils.isEmpty(FestivalComponentFacade.getAssets(user)))
		{
			final Preview avatarPreview = FestivalComponentFacade.getPreview(user);
			final List<Asset> avatarAssets = FestivalComponentFacade.getAssets(avatarPreview);
			final Asset avatarAsset = DisplayUtils.selectAssetForWidth(layoutParams.width, avatarAssets);

			// When no asset is selected for the width, nothing is loaded and the avatar view is
			// left as it was.
			if (avatarAsset != null)
			{
				final String url = avatarAsset.getImageUrl();

				UIFactory.getImageLoader().displayImage(url, avatar);
			}
		}
		else
		{
			// The fallback bitmap is drawn from the name at the avatar's layout width, using the
			// notification avatar text size.
			final Bitmap generatedAvatar = AvatarRenderer.createAvatar(avatar.getContext(), userName,
				UIFactory.notificationAvatarTextSize, layoutParams.width);

			avatar.setImageBitmap(generatedAvatar);
		}
	}

	@Override
	public void markUserVip()
	{
		final Context context = avatar.getContext();
		final int vipColor = ContextCompat.getColor(context, R.color.creator_green);

		avatar.setBorderColor(vipColor);
	}

	@Override
	public void markUserNonVip()
	{
		final Context context = avatar.getContext();
		final int regularColor = ContextCompat.getColor(context, R.color.pto_black);

		avatar.setBorderColor(regularColor);
	}

	@Override
	public void startUserProfileActivity(final User user)
	{
		// The cast requires the avatar's context to be an Activity.
		Activity activity = (Activity) avatar.getContext();
		ProfileWrapperActivity.startProfileWrapperActivity(user, NOTIFICATION, activity, true);
	}

	@Override
	public void onClick(final View v)
	{
		presenter.onProfileClicked();
	}

	private void stylizeNotification()
	{
		UIFactory.applyTextStyle(notificationMessage, notificationsScreen.getMessageFont(), notificationsScreen.getMessageColor());
		UIFactory.applyTextStyle(notificationTime, notificationsScreen.getTimeStampFont(), notificationsScreen.getTimeStampColor());
	}
}
