/*
 * Base for sequence GET requests. It parses the response into Sequence models and keeps only those
 * that have a category or a stream content type.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.daltaro.model.Sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class SequenceGetRequest extends ApiRequest<List<Sequence>> {
	public SequenceGetRequest() {
		super(Sequence.class, true, false, Request.Method.GET);
	}
	
	@Override
	protected List<Sequence> processData(String data) throws ParseError {
		List<Sequence> rawSequences = super.processData(data);
		List<Sequence> sequences = new ArrayList<Sequence>();
		for (Sequence current : rawSequences) {
			// A sequence is kept if either field is non-null, and the original order is preserved.
			// Three parsed sequences of which one has neither field yield a list of two.
			if (current.getCategory() != null || current.getStreamContentType() != null) {
				sequences.add(current);
			}
		}
		return sequences;
	}
	
	@Override
	protected final Map<String, String> getParams() {
		return null;
	}
}
