/*
 * Shows the app settings screen from an XML preference resource and routes taps on its entries to
 * other screens, a support email or a token reset. In PROD builds, the backend, experiments,
 * silent-login and demo-app entries are removed. In other builds, the backend and demo-app entries
 * get change listeners. When init data exists, the list is placed in a layout with a logout button
 * and a version label. Tapping logout starts Model.logout and shows a progress dialog, which the
 * LOGOUT event closes; that event is listened for only between onResume and onPause.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.AppConfig;
import com.daltaro.StringUtils;
import com.daltaro.Screen2;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.UserSettings;
import com.daltaro.model.Model;
import com.daltaro.net.BackendEndpoint;
import com.sileria.android.Resource;

@SuppressWarnings("deprecation")
@Deprecated
public class PreferencesFragment extends PreferenceFragment implements View.OnClickListener, Model.ModelListener {

	/**
	 * Settings object from Toolkit. Backend, demo-app, account-type and token calls all go to it.
	 */
	private UserSettings mSharedPreferences;
	private Model mModel;
	private Activity mCtx;

	private static final String PUSH_NOTIFICATION_PREFERENCE = "push_notifications";
	private static final String CHANGE_PASSWORD_PREFERENCE = "change_password";
	private static final String FEEDBACK_PREFERENCE = "settings_feedback";
	private static final String EXPERIMENT_PREFERENCE = "experiments";
	private static final String SETTINGS_PREFERENCE = "settings";
	private static final String BACKEND_PREFERENCE = "backend";
	private static final String DEMO_APP_PREFERENCE = "demo_app";
	private static final String FORCE_SILENT_LOGIN_PREFERENCE = "force_silent_login";

	private Preference mPushNotificationPreference;
	private Preference mChangePasswordPreference;
	private Preference mFeedbackPreference;
	private Preference mExperimentPreference;
	private Preference mForceSilentLoginPreference;

	/**
	 * Created on the first logout tap and reused afterwards. The LOGOUT event or a model failure
	 * closes it.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModel = Model.getInstance();
		mCtx = getActivity();

		addPreferencesFromResource(R.xml.preferences);
		mSharedPreferences = Toolkit.getInstance().getSettings();
		Preference backend = findPreference(BACKEND_PREFERENCE);
		mExperimentPreference = findPreference(EXPERIMENT_PREFERENCE);
		mForceSilentLoginPreference = findPreference(FORCE_SILENT_LOGIN_PREFERENCE);
		mChangePasswordPreference = findPreference(CHANGE_PASSWORD_PREFERENCE);
		mFeedbackPreference = findPreference(FEEDBACK_PREFERENCE);
		mPushNotificationPreference = findPreference(PUSH_NOTIFICATION_PREFERENCE);
		Preference demoApp = findPreference(DEMO_APP_PREFERENCE);

		// Entries are removed only through the settings category. If that category is missing,
		// nothing is removed and no listeners are added.
		PreferenceCategory category = (PreferenceCategory) findPreference(SETTINGS_PREFERENCE);
		if (category != null) {
			if (AppConfig.BUILD_TYPE.equals("PROD")) {
				if (backend != null) {
					category.removePreference(backend);
				}
				if (mExperimentPreference != null) {
					category.removePreference(mExperimentPreference);
				}
				if (mForceSilentLoginPreference != null) {
					category.removePreference(mForceSilentLoginPreference);
				}
				if (demoApp != null) {
					category.removePreference(demoApp);
				}
			} else {
				if (backend != null) {
					// Logs out first, then stores the chosen endpoint by its enum name. Returning
					// false keeps the preference from saving the value itself, so only the
					// settings object holds it.
					backend.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							mModel.logout();
							mSharedPreferences.setBackend(BackendEndpoint.valueOf((String)newValue));
							Toast.makeText(getActivity(), getText(R.string.settings_change), Toast.LENGTH_LONG).show();
							return false;
						}
					});
				}

				if (demoApp != null) {
					// Returning true lets the preference save the new value as well as the
					// settings object.
					demoApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							mSharedPreferences.setDemoApp((boolean) newValue);
							return true;
						}
					});
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening only while resumed means a LOGOUT that finishes while paused is not seen here.
		mModel.addListener(this, Model.Event.LOGOUT);
	}

	@Override
	public void onPause() {
		super.onPause();
		mModel.removeListener(this, Model.Event.LOGOUT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;
		// Without init data, the plain preference list is returned with no logout button or
		// version label.
		if (mModel.getInitData() == null) {
			root = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_preferences, container, false);
			root = layout;
			Button logout = (Button) layout.findViewById(R.id.log_out);
			logout.setOnClickListener(this);
			logout.setTypeface(UIFactory.getTypeface(UIFactory.BUTTON_FONT));
			logout.setTextSize(UIFactory.BUTTON_TEXT_STYLE.getFontSize());
			// Only "default" accounts keep the change-password entry.
			if (!mSharedPreferences.getAccountType().equals("default")) {
				if (mChangePasswordPreference != null) {
					((PreferenceCategory) findPreference(SETTINGS_PREFERENCE)).removePreference(mChangePasswordPreference);
				}
			}

			TextView version = (TextView) layout.findViewById(R.id.version);
			version.setText(getString(R.string.version_x, Resource.getVersionName()));
			UIFactory.applyTextStyle(version, UIFactory.CAPTION_TEXT_STYLE);

			View v = super.onCreateView(inflater, container, savedInstanceState);
			if (v == null) {
				layout.addView(version, -1, -2);
			}

			// The preference list fills the layout above the logout button.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
			lp.addRule(RelativeLayout.ABOVE, R.id.log_out);
			layout.addView(v, lp);
		}

		return root;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Taps are matched by identity against the entries found in onCreate. The super call still
		// runs for every tap.
		if (preference == mPushNotificationPreference) {
			StringUtils.openScreen(mCtx, Screen2.PUSH_NOTIFICATION_CHANGE);
		} else if (preference == mChangePasswordPreference) {
			StringUtils.openScreen(mCtx, Screen2.CHANGE_PASSWORD);
		} else if (preference == mFeedbackPreference) {
			sendSupportMail();
		} else if (preference == mExperimentPreference) {
			StringUtils.openScreen(mCtx, Screen2.EXPERIMENTS);
		} else if (preference == mForceSilentLoginPreference) {
			forceSilentLogin();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void sendSupportMail() {
		Resources resources = getResources();

		// The app name comes from the label resource. The mail body also gets the device model and
		// board, the OS release, the app version and the build number.
		int nameId = mCtx.getApplicationInfo().labelRes;
		String name = resources.getString(nameId);
		String versionName = Toolkit.getInstance().getAppVersion();

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// With no init data, the mailto address is empty.
		intent.setData(Uri.fromParts("mailto", mModel.getInitData() != null ? mModel.getInitData().getEmailSupport() : "", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.settings_support_subject, name));
		intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.settings_support_body, Build.MODEL + " " + Build.BOARD, Build.VERSION.RELEASE, name, versionName, AppConfig.BUILD_NUMBER));

		mCtx.startActivity(intent);
	}

	@Override
	public void onModelChanged(Model model, Model.Event event, Object sender) {
		// A showing dialog marks a logout started from this screen, so a logout from elsewhere
		// does not call onLogoutComplete.
		if (event == Model.Event.LOGOUT && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			StringUtils.onLogoutComplete();
		}
	}

	@Override
	public void onModelFailure(Model model, Model.Event event, Throwable throwable) {
		// Failures arrive only while listening for LOGOUT. They close the dialog if it exists and
		// show the logout failure message.
		StringUtils.logError(throwable);
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		Toast.makeText(mCtx, R.string.msg_logout_failure, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// The only view this fragment is set as click listener on is the logout button. The logout
		// starts before the dialog is shown.
		mModel.logout();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCtx);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(mCtx.getString(R.string.msg_logout));
		}
		mProgressDialog.show();
	}

	private void forceSilentLogin() {
		// Only clears the stored init token and shows a notice; no login is started here.
		mSharedPreferences.clearTokenInit();
		Toast.makeText(mCtx, R.string.force_silent_login_msg, Toast.LENGTH_LONG).show();
	}
}
