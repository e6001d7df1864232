/*
 * Contract a cinema screen's view implements so that logic outside it can read and drive the
 * screen. The getters report the parent id, the source context and the state of the content list's
 * adapter: first and last item, size, whether either end has been reached, whether it is
 * paginating, and the content id and type at an index. The remaining methods set up the list from
 * a CinemaScreen template, show toasts and errors, open profiles, close the screen, register
 * lifecycle listeners and add or remove adapter entries.
 */
package com.daltaro.activities.b;

import com.daltaro.activities.CinemaActivity;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;

import java.util.Collection;

public interface CinemaView
{
	// Methods getters and setters
	String getParentId();

	void setParentId(String mParentId);

	String getSourceContext();

	ViewedContent getAdapterFirstItem();

	ViewedContent getAdapterLastItem();

	int getAdapterSize();

	boolean hasAdapterReachedTop();

	boolean hasAdapterReachedBottom();

	boolean isAdapterPaginating();

	String getContentIdAtIndex(int index);

	String getContentTypeAtIndex(int index);

	// Methods to trigger ui changes
	void initRecyclerView(Screen.CinemaScreen template);

	void initForViewedContent();

	void initForNoViewedContent();

	void applyThemeToErrorText(Screen.CinemaScreen mTemplate);

	void startUserProfileActivity(User user);

	void showToastInternetNotConnected();

	void showToastContentFail();

	void finishActivityWithError();

	void closeActivity();

	void setTemplate(Screen.CinemaScreen template);

	void registerLifecycleListener(CinemaActivity.LifecycleListener listener);

	void unregisterLifecycleListener(CinemaActivity.LifecycleListener listener);

	boolean hasConnectivity();

	void setAdapterReachedTop();

	void setAdapterReachedBottom();

	void addAllToAdapter(Collection<ViewedContent> viewedContent);

	void addAllToAdapter(int position, Collection<ViewedContent> viewedContent);

	void addToAdapter(ViewedContent content);

	void addToAdapter(int position, ViewedContent content);

	void addSpinner(int position, int direction);

	/**
	 * Scrolls the list smoothly to the entry at the index; the entry it settles on gets the focus.
	 */
	void scrollToPosition(int position);

	void removeFromAdapter(int index);

	void deleteContent(String contentId);
}
