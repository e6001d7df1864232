package com.daltaro.net;

import com.daltaro.AppConfig;
import com.daltaro.StringUtils;

/**
 * One page of the sequences a user posted.
 */
@Deprecated
class SequenceUserRequest extends SequenceGetRequest {
	private static final String URI = "/api/sequence/user/";

	public SequenceUserRequest(String userId, int page) {
		super();
		setRequestUri(URI + StringUtils.urlEncode(userId) + "/" + page + "/" + AppConfig.SEQUENCE_PER_PAGE);
	}
}
