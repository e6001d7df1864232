/*
 * Builds the GET path for one sequence by id, optionally followed by an encoded endcard segment.
 * Parsing and filtering come from SequenceGetRequest.
 */
package com.daltaro.net;

import com.daltaro.StringUtils;

@Deprecated
class SequenceFetchRequest extends SequenceGetRequest {
	private static final String URI = "/api/sequence/fetch/";
	
	public SequenceFetchRequest(String sequenceId) {
		super();
		// sequenceId is appended as is, without encoding.
		setRequestUri(URI + sequenceId);
	}

	public SequenceFetchRequest(String sequenceId, String endcard) {
		super();
		String uri = URI + sequenceId;
		if (!StringUtils.isEmpty(endcard)) {
			// Only the endcard is encoded. For example, id 42 with endcard x gives
			// /api/sequence/fetch/42/x when encoding leaves x unchanged.
			uri = uri + "/" + StringUtils.encode(endcard);
		}
		setRequestUri(uri);
	}

}
