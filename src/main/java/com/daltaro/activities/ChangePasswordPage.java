/*
 * Change-password page that talks to the shared Model through event listeners instead of a
 * presenter. The ACCOUNT_UPDATE listener is added in onResume and removed in onPause, so results
 * are handled only while the page is in front. save checks connectivity, then validates the new
 * and confirm pair, then sends a User carrying the old and new passwords to Model.updateAccount.
 * Success shows a toast and finishes; failure shows an ApiException's message and is logged.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.model.Model;
import com.daltaro.model.festival.User;
import com.daltaro.support.ApiException;
import com.daltaro.utils.FormValidator;
import com.sileria.android.Resource;

public class ChangePasswordPage extends BaseActivity implements Model.ModelListener {

	@Override
	protected void createPage(Bundle savedInstanceState) {
		setContentView(R.layout.change_password);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The title is empty, and the navigation click simply finishes the page.
		UIFactory.setupToolbar(toolbar,
				(TextView)toolbar.findViewById(R.id.topbar_title),
				"", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Model.getInstance().addListener(this, Model.Event.ACCOUNT_UPDATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		Model.getInstance().removeListener(this, Model.Event.ACCOUNT_UPDATE);
	}

	/**
	 * The View parameter is unused. The signature fits a layout onClick handler.
	 */
	public void save(View v) {
		// If network is not online
		if (!Toolkit.isNetworkOnline()) {
			FormValidator.ValidationError error = new FormValidator.ValidationError(null, R.string.internet_not_connected);
			UIFactory.showMessage(this, Resource.getString(error.messageResId));
			error.focusView();
		}
		else {
			EditText newPassword = (EditText) findViewById(R.id.new_password);
			EditText oldPassword = (EditText) findViewById(R.id.current_password);
			EditText confirmPassword = (EditText) findViewById(R.id.confirm_new_password);
			
			FormValidator.ValidationError ve = FormValidator.validatePasswordPair(newPassword, confirmPassword);
			if (ve == null) {
				// The User object carries only the two passwords; Model.updateAccount does the
				// sending.
				User user = new User();
				user.setPassword(oldPassword.getText().toString());
				user.setNewPassword(newPassword.getText().toString());
				Model.getInstance().updateAccount(user);
			} else {
				UIFactory.showMessage(this, Resource.getString(ve.messageResId));
				ve.focusView();
			}
		}
	}

	@Override
	public void onModelChanged(Model model, Model.Event event, Object value) {
		// Other events are ignored, although only ACCOUNT_UPDATE is registered.
		if (event.equals(Model.Event.ACCOUNT_UPDATE)) {
			Toast.makeText(this, R.string.password_updated, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onModelFailure(Model model, Model.Event event, Throwable t) {
		if (event.equals(Model.Event.ACCOUNT_UPDATE)) {
			// Only ApiException failures reach the user as a message; every failure for this event
			// is logged.
			if(t instanceof ApiException) {
				String message = ((ApiException)t).getError().getMessage();
				if(!isFinishing())
					UIFactory.showMessage(this, message);
			}
			
			StringUtils.logError(t);
		}
	}

}
