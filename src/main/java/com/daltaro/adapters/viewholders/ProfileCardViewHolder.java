/*
 * Renders a forum profile card in one of two forms, chosen by constructor: a user card with names,
 * bumps given and received and a weekly status, or a creator card with names and a tagline. Each
 * constructor looks up only the views its form uses and then styles them from the matching
 * appearance config. The other form's view fields stay null, so only the setters that fit the form
 * that was built may be called. The avatar shows either an image chosen from a preview or a bitmap
 * drawn from the user's name. VIP state sets the border colour and shows or hides a badge.
 */
package com.daltaro.adapters.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.mvp.view.BumpsView;
import com.daltaro.mvp.view.TaglineView;
import com.daltaro.utils.AvatarRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileCardViewHolder extends RecyclerView.ViewHolder implements BumpsView, TaglineView
{
	/**
	 * Border width passed to CircleImageView, in pixels, for both the VIP and the regular border.
	 */
	private static final int CIRCLE_BORDER_WIDTH = 5;

	private TextView primaryName;
	private TextView secondaryName;
	private TextView bumpsReceivedCount;
	private TextView bumpsGivenCount;
	private TextView bumpsGivenLabel;
	private TextView bumpsReceivedLabel;
	private TextView thisWeekStatus;
	private TextView thisWeekStatusLabel;
	private TextView tagline;
	private CircleImageView userAvatar;

	public ProfileCardViewHolder(final View view, final Screen.ForumProfileScreen.UserAppearance uiConfig)
	{
		super(view);
		// The shared lookups run first because initializeAppearance styles the name views they
		// set.
		initializeAvatar();
		initializeNames();

		bumpsReceivedCount = (TextView) itemView.findViewById(R.id.bumps_received_count);
		bumpsReceivedLabel = (TextView) itemView.findViewById(R.id.bumps_received_label);
		bumpsGivenCount = (TextView) itemView.findViewById(R.id.bumps_given_count);
		bumpsGivenLabel = (TextView) itemView.findViewById(R.id.bumps_given_label);
		thisWeekStatus = (TextView) itemView.findViewById(R.id.this_week_status);
		thisWeekStatusLabel = (TextView) itemView.findViewById(R.id.this_week_status_label);

		// Runs after every lookup, since it styles the bump, status and label views found above.
		initializeAppearance(uiConfig);
	}

	public ProfileCardViewHolder(final View view, final Screen.ForumProfileScreen.CreatorAppearance uiConfig)
	{
		super(view);
		initializeAvatar();
		initializeNames();

		// The creator form looks up only the tagline beyond the shared views; its bump and status
		// fields stay null.
		tagline = (TextView) itemView.findViewById(R.id.about_me);

		initializeAppearance(uiConfig);
	}

	@Override
	public void setDefaultAvatar(final String userName)
	{
		final ViewGroup.LayoutParams avatarLayoutParams = userAvatar.getLayoutParams();
		final Context context = userAvatar.getContext();
		// The bitmap is drawn at the avatar's layout width with the profile text size, so it
		// matches the avatar's declared width.
		final Bitmap generatedAvatar = AvatarRenderer.createAvatar(context, userName, UIFactory.profileAvatarTextSize,
			avatarLayoutParams.width);

		userAvatar.setImageBitmap(generatedAvatar);
	}

	@Override
	public void setVipMarkAtAvatar()
	{
		setVipAvatarBorder();
		// The badge view is looked up again on each call rather than kept in a field.
		final ImageView vipBadge = (ImageView) itemView.findViewById(R.id.circle_image_vip_badge);
		vipBadge.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNonVipMarkAtAvatar()
	{
		setNonVipAvatarBorder();
		final ImageView vipBadge = (ImageView) itemView.findViewById(R.id.circle_image_vip_badge);
		vipBadge.setVisibility(View.GONE);
	}

	@Override
	public void setVerifiedMarkAtAvatar()
	{
		final ImageView verifiedBadge = (ImageView) itemView.findViewById(R.id.circle_image_verified_badge);
		verifiedBadge.setVisibility(View.VISIBLE);
	}

	@Override
	public void setProfileAvatar(final Preview preview)
	{
		final ViewGroup.LayoutParams layoutParams = userAvatar.getLayoutParams();

		final List<Asset> avatarAssets = FestivalComponentFacade.getAssets(preview);
		// One asset of the preview is chosen for the avatar width; if none is returned, the avatar
		// keeps its current image.
		final Asset avatarAsset = DisplayUtils.selectAssetForWidth(layoutParams.width, avatarAssets);
		if (avatarAsset != null)
		{
			final String url = avatarAsset.getImageUrl();

			UIFactory.getImageLoader().displayImage(url, userAvatar);
		}
	}

	@Override
	public void setPrimaryName(final String primaryName)
	{
		this.primaryName.setText(primaryName);
	}

	@Override
	public void setSecondaryName(final String secondaryName)
	{
		this.secondaryName.setText(secondaryName);
	}

	@Override
	public void setTagline(final String tagline)
	{
		this.tagline.setText(tagline);
	}

	@Override
	public void setBumpsGivenLabel(final String bumpsGivenLabel)
	{
		this.bumpsGivenLabel.setText(bumpsGivenLabel);
	}

	@Override
	public void setBumpsReceivedLabel(final String bumpsReceivedLabel)
	{
		this.bumpsReceivedLabel.setText(bumpsReceivedLabel);
	}

	@Override
	public void setThisWeekStatusLabel(final String thisWeekLabel)
	{
		this.thisWeekStatusLabel.setText(thisWeekLabel);
	}

	@Override
	public void setBumpsReceived(final int bumpsReceived)
	{
		final String receivedString = Integer.toString(bumpsReceived);
		bumpsReceivedCount.setText(receivedString);
	}

	@Override
	public void setBumpsGiven(final int bumpsGiven)
	{
		final String givenString = Integer.toString(bumpsGiven);
		bumpsGivenCount.setText(givenString);
	}

	@Override
	public void setThisWeekStatus(final String thisWeek)
	{
		// An empty status hides both the value and its label, so the label never appears without a
		// value.
		if (!StringUtils.isEmpty(thisWeek))
		{
			this.thisWeekStatus.setText(thisWeek);
			this.thisWeekStatus.setVisibility(View.VISIBLE);
			this.thisWeekStatusLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			this.thisWeekStatus.setVisibility(View.GONE);
			this.thisWeekStatusLabel.setVisibility(View.GONE);
		}
	}

	private void initializeAvatar()
	{
		userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
	}

	private void initializeNames()
	{
		primaryName = (TextView) itemView.findViewById(R.id.primary_name);
		secondaryName = (TextView) itemView.findViewById(R.id.secondary_name);
	}

	private void initializeAppearance(final Screen.ForumProfileScreen.CreatorAppearance uiConfig)
	{
		UIFactory.styleTextView(primaryName, uiConfig.getHeader(), uiConfig.getTextHeader());
		// The creator form styles the header name and the tagline; its secondary name keeps the
		// layout style.
		UIFactory.styleTextView(tagline, uiConfig.getParagraphFont(), uiConfig.getTextParagraph());
	}

	private void initializeAppearance(final Screen.ForumProfileScreen.UserAppearance uiConfig)
	{
		UIFactory.styleTextView(primaryName, uiConfig.getHeader(), uiConfig.getTextHeader());

		// Labels and the secondary name share the label font and secondary colour, while the
		// counts and status below share the heading font and content colour.
		int labelColor = uiConfig.getTextSecondary();
		Font labelFont = uiConfig.getLabel2();

		UIFactory.styleTextView(bumpsReceivedLabel, labelFont, labelColor);
		UIFactory.styleTextView(bumpsGivenLabel, labelFont, labelColor);
		UIFactory.styleTextView(thisWeekStatusLabel, labelFont, labelColor);
		UIFactory.styleTextView(secondaryName, labelFont, labelColor);

		int bumpsColor = uiConfig.getTextContent();
		Font bumpsFont = uiConfig.getHeading2();

		UIFactory.styleTextView(bumpsReceivedCount, bumpsFont, bumpsColor);
		UIFactory.styleTextView(bumpsGivenCount, bumpsFont, bumpsColor);
		UIFactory.styleTextView(thisWeekStatus, bumpsFont, bumpsColor);
	}

	private void setVipAvatarBorder()
	{
		// Both border methods set overlay and width every time, so switching between VIP and
		// regular changes only the colour.
		userAvatar.setBorderOverlay(true);
		userAvatar.setBorderWidth(CIRCLE_BORDER_WIDTH);

		final Context context = userAvatar.getContext();
		final int vipColor = ContextCompat.getColor(context, R.color.vip_profile_circle);

		userAvatar.setBorderColor(vipColor);
	}

	private void setNonVipAvatarBorder()
	{
		userAvatar.setBorderOverlay(true);
		userAvatar.setBorderWidth(CIRCLE_BORDER_WIDTH);

		final Context context = userAvatar.getContext();
		final int regularColor = ContextCompat.getColor(context, R.color.pto_black);

		userAvatar.setBorderColor(regularColor);
	}
}
