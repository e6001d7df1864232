/*
 * Callback that gets a ViewedContent along with a foreign table name and id.
 */
package com.daltaro.support;

import com.daltaro.model.festival.ViewedContent;

public interface ViewedContentCallback {

	void onViewed(ViewedContent viewedContent, String foreignTable, String foreignId);

}
