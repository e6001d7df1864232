/*
 * Profile editing screen where the user changes the avatar, display name, user name and tagline.
 * createPage finds the views, adds a lowercase filter and a live validating watcher to the
 * user-name field, builds the toolbar, and binds the presenter last so that all views exist by
 * then. The presenter fills the fields and style through the ProfileEditView methods and reports
 * validation results through the notify methods, which put errors on the user-name field. A new
 * avatar comes back from WorkspaceActivity in onActivityResult, is decoded to a bitmap and passed
 * to the presenter. Save sends the three current text values to the presenter.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.mvp.config.ProfileStyle;
import com.daltaro.presenters.ProfileEditPresenter;
import com.daltaro.mvp.view.ProfileEditView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/*
 * Lets the user edit the profile avatar, display name, user name and tagline.
 */

public class EditProfileActivity extends BaseActivity implements ProfileEditView
{

	private EditText userTagline;
	private EditText userName;
	private EditText displayName;
	private ImageView avatarIcon;
	private CircleImageView userAvatar;
	private TextView menuSave;
	/**
	 * Set by setStyle and read by each style helper, so those helpers only work after setStyle.
	 */
	private ProfileStyle uiConfig;
    private View rootView;

	private ProfileEditPresenter presenter;

	/**
	 * One listener shared by all three text fields.
	 */
	private View.OnFocusChangeListener profileFocusChangeListener;

	@Override
	public void createPage(final Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_editprofile);

		// The presenter is created before the user-name watcher, which keeps a reference to it.
		presenter = new ProfileEditPresenter(this);

		rootView = findViewById(R.id.edit_profile);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		avatarIcon = (ImageView) findViewById(R.id.edit_profile_camera_icon);
		userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
		displayName = (EditText) findViewById(R.id.edit_display_name);
		userName = (EditText) findViewById(R.id.edit_user_name);
		userName.addTextChangedListener(new UserNameTextWatcher(presenter));
		// setFilters replaces any filters the field had before, so this lowercase filter is the
		// only one left.
		InputFilter[] allCaps = new InputFilter[1];
        InputFilter lowercaseFilter = new LowercaseInputFilter();
        allCaps[0] = lowercaseFilter;
		userName.setFilters(allCaps);
		userTagline = (EditText) findViewById(R.id.edit_user_tagline);

		profileFocusChangeListener = new CursorStartFocusListener();

		setupToolbar();

		// Bound last, because the presenter may call the setters and setStyle, which need every
		// view and menuSave found above.
		presenter.bindView();
	}

	private void showToast(final String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setTitle(final String pageTitle)
	{
		toolbar.setTitle(pageTitle);
	}

	@Override
	public void setDisplayName(final String displayName)
	{
		this.displayName.setText(displayName);
	}

	@Override
	public void setUserName(final String userName)
	{
		this.userName.setText(userName);
	}

	@Override
	public void setProfileTagline(final String tagline)
	{
		userTagline.setVisibility(View.VISIBLE);
		userTagline.setText(tagline);
	}

	@Override
	public void setProfileAvatar(Preview avatar)
	{
		// A null avatar leaves the current image. Otherwise the asset is chosen by the avatar's
		// layout width, and if none fits nothing is loaded.
		if (avatar != null) {
			ViewGroup.LayoutParams layoutParams = userAvatar.getLayoutParams();

			final List<Asset> assetList = FestivalComponentFacade.getAssets(avatar);
			Asset asset = DisplayUtils.selectAssetForWidth(layoutParams.width, assetList);

			if (asset != null) {
				String imageUrl = asset.getImageUrl();
				UIFactory.getImageLoader().displayImage(imageUrl, userAvatar);
			}
		}
	}

	@Override
	public void setStyle(ProfileStyle style)
	{
		uiConfig = style;
        // The style's background is used without a null check, so a ProfileStyle must carry one.
        uiConfig.getBackground().stylizeViewBackground(rootView);
		// The style helpers all read uiConfig set above. setMenuSaveText also needs menuSave,
		// which only exists after setupToolbar.
		styleDisplayNameText();
		styleUserNameText();
		styleTaglineText();
		styleAvatar();
		setMenuSaveText();
	}

	@Override
	public void notifySaveSuccess()
	{
		String message = getResources().getString(R.string.profile_saved);
		showToast(message);
	}

	@Override
	public void notifyInvalidUserNameFormat()
	{
		String errorMessage = "User name may contain only lowercase letters, numbers, and "
                + "underscores.";
		userName.setError(errorMessage);
        userName.requestFocus();
	}

	@Override
	public void notifyInvalidUserNameSize()
	{
		String errorMessage = "User name must be between 1 to 20 characters.";
		userName.setError(errorMessage);
        userName.requestFocus();
	}

	@Override
	public void notifyDuplicateUserName()
	{
		String errorMessage = getResources().getString(R.string.user_exists);
		userName.setError(errorMessage);
        userName.requestFocus();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{

		// Zero is Activity.RESULT_CANCELED, so a cancelled pick leaves the avatar as it is.
		if (resultCode == 0) {
			return;
		}

		Bitmap result = null;

		// 9100 is the request code used when opening the workspace for the avatar image
		if (requestCode == 9100) {

			if (resultCode == RESULT_OK) {

				String path = StringUtils.getResultPath(intent);

                result = UIFactory.decodeBitmap(path);
			}
		}

		// The bitmap stays null for other request codes or a non-OK result, and then the presenter
		// is not called.
		if (result != null) {
			presenter.setAvatar(result);
		}
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is unbound when the activity is destroyed.
        presenter.unbindView();
    }

    public void onAvatarTapAction(final View view)
	{

		// Request code 9100 is the one onActivityResult checks to take the picked image as the
		// avatar.
		WorkspaceActivity.startForResult(this,
							9100,
							WorkspaceActivity.MediaType.IMAGE_PROFILE);
	}

	public void onSaveClick(final View view) {

		// The raw field text is passed on, with no trimming here, so the presenter handles any
		// validation.
		presenter.saveProfile(
				displayName.getText().toString(),
				userName.getText().toString(),
				userTagline.getText().toString());
	}

	private void setupToolbar()
	{

		// The toolbar is looked up again, and menuSave can only be found after the menu is
		// inflated below.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
		toolbar.setTitleTextColor(ComponentFacade.getNavBarTextColor());
		toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{

				onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.menu_edit_profile);
		menuSave = (TextView) findViewById(R.id.save_text);
	}

	private void styleDisplayNameText()
	{
		displayName.setOnFocusChangeListener(profileFocusChangeListener);
        displayName.setHintTextColor(uiConfig.getHintColor());
		displayName.setTextColor(uiConfig.getTextColor());
		// The text color also tints the field's background, such as its underline.
		displayName.getBackground().setColorFilter(
				uiConfig.getTextColor(),
				PorterDuff.Mode.SRC_ATOP);
	}

	private void styleUserNameText()
	{
		userName.setOnFocusChangeListener(profileFocusChangeListener);
        userName.setHintTextColor(uiConfig.getHintColor());
		userName.setTextColor(uiConfig.getTextColor());
		userName.getBackground().setColorFilter(
				uiConfig.getTextColor(),
				PorterDuff.Mode.SRC_ATOP);
	}

	private void styleTaglineText()
	{
		userTagline.setOnFocusChangeListener(profileFocusChangeListener);
        userTagline.setHintTextColor(uiConfig.getHintColor());
		userTagline.setTextColor(uiConfig.getTextColor());
		userTagline.getBackground().setColorFilter(
				uiConfig.getTextColor(),
				PorterDuff.Mode.SRC_ATOP);
	}

	private void styleAvatar()
	{
		// The current drawable is tinted in place with the fill color, so the avatar must already
		// have a drawable.
		final Drawable drawable = userAvatar.getDrawable();
        // SRC_ATOP mode replaces the drawable's colors with the fill color wherever the drawable is
        // drawn.
        drawable.setColorFilter(uiConfig.getAvatarFillColor(), PorterDuff.Mode.SRC_ATOP);
		userAvatar.setImageDrawable(drawable);
		userAvatar.setBorderColor(uiConfig.getAvatarBorderColor());
		userAvatar.setFillColor(uiConfig.getAvatarFillColor());
        avatarIcon.setColorFilter(uiConfig.getCameraIconColor());
	}

	private void setMenuSaveText() {
		menuSave.setText(uiConfig.getSaveText());
        menuSave.setTextColor(ComponentFacade.getNavBarTextColor());
	}

	/**
	 * Returning null keeps the typed text as it is. If any character in the range is uppercase,
	 * the whole range is returned lowercased, for example "aBc" as "abc".
	 */
	private static class LowercaseInputFilter implements InputFilter
	{
		@Override
		public CharSequence filter(
				CharSequence source,
				int start,
				int end,
				Spanned dest,
				int dstart,
				int dend) {
            String transformed = null;
            // The loop stops at the first uppercase character. Input with none ends with
            // transformed still null.
            for (int index = start; index < end; index++) {
				char c = source.charAt(index);
				if (Character.isUpperCase(c)) {
                    char[] charArray = new char[end - start];
					TextUtils.getChars(source, start, end, charArray, 0);
					String original = new String(charArray);
                    transformed = original.toLowerCase();
                    break;
				}
			}
			return transformed;
		}
	}

	/**
	 * When a field loses focus the cursor moves to index 0, so the start of long text is what
	 * shows.
	 */
	private static class CursorStartFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus) {
				EditText editText = (EditText) v;
				editText.setSelection(0);
			}
		}
	}

	/**
	 * Checks the user name on every change, holding the presenter only weakly.
	 */
	private static class UserNameTextWatcher implements TextWatcher {

		private WeakReference<ProfileEditPresenter> presenterRef;

		private UserNameTextWatcher(ProfileEditPresenter presenter) {
			super();
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// If the presenter has been collected, the check is skipped. The watcher ignores the
			// result it returns.
			ProfileEditPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.isValidUsername(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

}
