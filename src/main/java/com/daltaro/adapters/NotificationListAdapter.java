/*
 * Shows notifications from mData, one row each, with NotificationViewHolder doing the binding. The
 * screen and click listener are handed to each holder when it is created. Both setters must
 * therefore run before rows are made, since holders already made keep the values they were built
 * with.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.viewholders.NotificationViewHolder;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;

public class NotificationListAdapter extends AbstractRecyclerAdapter<Notification> {

  private Screen.NotificationsScreen notificationsScreen;
  private NotificationViewHolder.NotificationListClickListener notificationListClickListener;

  public void setNotificationsScreen(Screen.NotificationsScreen notificationsScreen) {
    this.notificationsScreen = notificationsScreen;
  }

  public void setNotificationClickListener(NotificationViewHolder.NotificationListClickListener listener) {
    this.notificationListClickListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    ViewGroup view = (ViewGroup) layoutInflater
            .inflate(R.layout.row_notification_list, parent, false);

    return new NotificationViewHolder(view, notificationsScreen,
                                      notificationListClickListener);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((NotificationViewHolder) holder).populate(mData.get(position));
  }
}
