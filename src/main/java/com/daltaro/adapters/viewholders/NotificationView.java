package com.daltaro.adapters.viewholders;

import com.daltaro.model.festival.User;

/**
 * View side of a notification row, driven by NotificationItemPresenter.
 */
public interface NotificationView
{
	void markUserVip();

	void markUserNonVip();

	void startUserProfileActivity(User user);
}
