/*
 * Posts a password reset to a fixed API path and returns the parsed login record with the new
 * password filled in. The constructor fixes the URI, getParams builds the form fields, and
 * processData finishes the parsed result.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.daltaro.StringUtils;
import com.daltaro.model.festival.UserLogin;

import java.util.Map;

class ResetPwdRequest extends PostRequest<UserLogin> {
	private static final String URI = "/api/password_reset";
	private final String pwd;
	private final String token;
	private final String deviceToken;

	public ResetPwdRequest(final String pwd, final String token, final String deviceToken) {
		super(UserLogin.class, true);
		this.pwd = pwd;
		this.token = token;
		this.deviceToken = deviceToken;
		setRequestUri(URI);
	}

	@Override
	protected Map<String, String> getParams() {
		// Capacity 3 matches the most fields ever put. new_password is left out when empty, while
		// user_token and device_token are always put.
		Map<String, String> params = new ArrayMap<>(3);
		if(!StringUtils.isEmpty(pwd)) {
			params.put("new_password", pwd);
		}
		params.put("user_token", token);
		params.put("device_token", deviceToken);
		return params;
	}

	@Override
	protected UserLogin processData(String data) throws ParseError {
		UserLogin userRecord = super.processData(data);
		// The submitted password is copied onto the parsed record. A null result from
		// super.processData would throw here.
		userRecord.setPassword(pwd);
		return userRecord;
	}


}
