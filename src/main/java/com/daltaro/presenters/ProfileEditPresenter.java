/*
 * Edits the logged-in user's profile. bindView subscribes to ACCOUNT_UPDATE events and fills the
 * view from the model's UserLogin, and unbindView must remove that subscription. saveProfile
 * writes changed fields into the shared UserLogin object. A changed username is checked by the
 * server first, and only a successful check leads to model.updateAccount; otherwise the account is
 * saved at once. The outcome returns through ProfileModelListener, and setAvatar saves the bitmap
 * to a file and keeps its preview for the next save.
 */
package com.daltaro.presenters;

import android.graphics.Bitmap;
import android.net.Uri;

import com.daltaro.StringUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.mvp.config.ProfileStyle;
import com.daltaro.mvp.view.ProfileEditView;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.DeepLinkHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class ProfileEditPresenter {
	/**
	 * Taken once from the model at construction, and changed in place by applyProfileChanges.
	 */
	UserLogin userLogin;
	Preview avatarPreview;
	Model.ModelListener accountListener;
	private Model model;
	/**
	 * Rewritten on each applyProfileChanges call; saveProfile reads it to decide whether a server
	 * check is needed.
	 */
	private boolean usernameChanged;
	private ProfileEditView view;
	private Screen.EditProfileScreen profileScreen;

	public ProfileEditPresenter(ProfileEditView view) {
		this.view = view;
		this.model = Model.getInstance();
		this.accountListener = new ProfileModelListener(this);
		this.userLogin = model.getUserLogin();
		// May be null, which is why bindView skips the style and title when no screen is found.
		this.profileScreen = (Screen.EditProfileScreen) model.getComponent(view.getClass());
	}

	public void bindView() {
		model.addListener(accountListener, Model.Event.ACCOUNT_UPDATE);
		if (profileScreen != null) {
			view.setStyle(new ProfileStyle(profileScreen));
			view.setTitle(profileScreen.getTitle());
		}
		populateView();
	}

	public void unbindView() {
		model.removeListener(accountListener, Model.Event.ACCOUNT_UPDATE);
	}

	/**
	 * Does nothing when no field differs from the stored login.
	 */
	public void saveProfile(String displayName, String userName, String tagline) {
		if (applyProfileChanges(displayName, userName, tagline)) {
			if (usernameChanged) {
				String url = ComponentFacade.getNetworkResources().getUsernameValidityURL();
				Requests.validateUsername(new ProfileEditPresenter.UsernameValidationCallback(this), url, userName);
			} else {
				saveAccount();
			}
		}
	}

	/**
	 * A null bitmap or a failed file save leaves the current preview unchanged.
	 */
	public void setAvatar(Bitmap resultBitmap) {
		if (resultBitmap != null) {
			File tempFile = StringUtils.saveBitmapToFile(resultBitmap);
			if (tempFile != null && tempFile.exists()) {
				Uri uri = Uri.fromFile(tempFile);
				DeepLinkHelper.handleDeepLink(uri);

				avatarPreview = User.initializePreview(uri.toString());
				view.setProfileAvatar(avatarPreview);
			}
		}
	}

	/**
	 * A null argument means that field is unchanged. A different username must also pass
	 * isValidUsername, which notifies the view on failure; the other fields are still applied. The
	 * avatar counts as changed only when it differs from the current preview.
	 */
	private boolean applyProfileChanges(String newDisplayName, String newUserName, String newTagline) {
		boolean didUpdateAccount = false;

		if (newDisplayName != null && !newDisplayName.equals(userLogin.getName())) {
			userLogin.setName(newDisplayName);
			didUpdateAccount = true;
		}

		if (newUserName != null && !newUserName.equals(userLogin.getUsername()) && isValidUsername(newUserName)) {
			userLogin.setUsername(newUserName);
			usernameChanged = true;
			didUpdateAccount = true;
		} else {
			usernameChanged = false;
		}

		// Like populateView, only the API_OWNER access level has a tagline to edit.
		if (newTagline != null && "API_OWNER".equalsIgnoreCase(userLogin.getAccessLevel())
				&& !newTagline.equals(userLogin.getProfileTagline())) {
			userLogin.setProfileTagline(newTagline);
			didUpdateAccount = true;
		}

		Preview currentPreview = FestivalComponentFacade.getPreview(userLogin);
		if (avatarPreview != null && !avatarPreview.equals(currentPreview)) {
			userLogin.setPreview(avatarPreview);
			didUpdateAccount = true;
		}

		return didUpdateAccount;
	}

	/**
	 * Does nothing without a login; the tagline is filled only for the API_OWNER access level.
	 */
	private void populateView() {
		if (userLogin != null) {
			Preview imageContext = FestivalComponentFacade.getPreview(userLogin);
			view.setProfileAvatar(imageContext);
			view.setDisplayName(userLogin.getName());
			view.setUserName(userLogin.getUsername());
			if ("API_OWNER".equalsIgnoreCase(userLogin.getAccessLevel())) {
				view.setProfileTagline(userLogin.getProfileTagline());
			}
		}
	}

	/**
	 * Size is checked first, so an empty or overlong name reports a size problem and never reaches
	 * the format check. For example, "dj_5" passes, while "DJ" fails the format because of
	 * uppercase letters.
	 */
	public boolean isValidUsername(String username) {
		boolean isValidSize =
				!StringUtils.isEmpty(username) && username.length() <= User.MAX_USER_NAME_SIZE;

		if (isValidSize) {
			if (!username.matches("[a-z0-9_]+")) {
				view.notifyInvalidUserNameFormat();
				return false;
			}
		} else {
			view.notifyInvalidUserNameSize();
			return false;
		}

		return true;
	}

	void saveAccount() {
		model.updateAccount(userLogin);
	}

	private static class ProfileModelListener implements Model.ModelListener {

		private WeakReference<ProfileEditPresenter> presenterRef;

		public ProfileModelListener(ProfileEditPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		/**
		 * Registered only for ACCOUNT_UPDATE, so any change delivered here is reported as a
		 * successful save.
		 */
		@Override
		public void onModelChanged(Model model, Model.Event event, Object data) {
			ProfileEditPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.view.notifySaveSuccess();
			}
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable modelError) {
			// The error goes to the shared handler only while the presenter is still alive.
			ProfileEditPresenter presenter = presenterRef.get();
			if (presenter != null) {
				StringUtils.handleError(modelError);
			}
		}
	}

	static class UsernameValidationCallback extends RequestCallback<UsernameValidation, ProfileEditPresenter> {

		public UsernameValidationCallback(ProfileEditPresenter presenter) {
			super(presenter);
		}

		@Override
		protected void onSuccessCalled(UsernameValidation response, ProfileEditPresenter arg) {
			onUsernameValidated(response, arg);
		}

		@Override
		protected void onFailureCalled(ApiException exception, ProfileEditPresenter arg) {
			onUsernameValidationFailed(exception, arg);
		}

		/**
		 * A successful check saves the account; otherwise the view is told the username is already
		 * taken.
		 */
		protected void onUsernameValidated(UsernameValidation usernameValidation, ProfileEditPresenter presenter) {
			if (usernameValidation.getSuccess()) {
				presenter.saveAccount();
			} else {
				presenter.view.notifyDuplicateUserName();
			}
		}

		/**
		 * A network failure is passed to the shared handler and the account is not saved.
		 */
		protected void onUsernameValidationFailed(ApiException exception, ProfileEditPresenter presenter) {
			StringUtils.handleError(exception);
		}
	}
}
