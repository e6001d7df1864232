/*
 * Shows the user's notifications in a pull-to-refresh list and opens a notification's deep link
 * when it is tapped. The page hands itself to a NotificationsPresenter as its NotificationsView.
 * Through that interface it receives toolbar styling, the background, the screen setup, the
 * notification list and spinner visibility. A pull asks the presenter to reload, and showing a
 * list asks it to mark everything read. Both listeners hold the page weakly and do nothing once it
 * has been collected.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.adapters.NotificationListAdapter;
import com.daltaro.adapters.viewholders.NotificationViewHolder;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Notification;
import com.daltaro.model.Screen;
import com.daltaro.presenters.NotificationsPresenter;
import com.daltaro.mvp.view.NotificationsView;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.DeepLinkHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationListActivity extends BaseActivity implements NotificationsView {

    private RelativeLayout rootView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private NotificationListAdapter notificationListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DeepLinkHandler deepLinkManager;
    private NotificationsPresenter notificationListPresenter;

    @Override
    protected void createPage(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_notitifcation_list);

        rootView = (RelativeLayout) findViewById(R.id.notification_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notification_list_swipe_refresh);

        UIFactory.setupSwipeRefresh(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));

        NotificationClickHandler clickListener = new NotificationClickHandler(this);
        notificationListAdapter = new NotificationListAdapter();
        notificationListAdapter.setNotificationClickListener(clickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.notification_list_rv);
        // The list is wired only when its view is found. Without it, the adapter still receives
        // data, but nothing displays it.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(notificationListAdapter);
        }

        deepLinkManager = new DeepLinkHandler(this);
        // The presenter is created and started last, after the adapter, the views and the deep
        // link handler exist, because the view methods it is given use all of them.
        notificationListPresenter = new NotificationsPresenter(this);
        notificationListPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When isRefreshing() returns true, the refresh indicator is turned off and its drawing cache and
        // animation are cleared before the page pauses.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen views are tracked on every resume, not only on the first showing.
        notificationListPresenter.trackScreenView();
    }

    @Override
    public void setupToolbar(final String toolBarTitle, final int navBarBackgroundColor) {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundColor(navBarBackgroundColor);
        toolbar.setTitle(toolBarTitle);
        // The title color comes from ComponentFacade, while the background color comes from the
        // caller's argument.
        toolbar.setTitleTextColor(ComponentFacade.getNavBarTextColor());
    }

    @Override
    public void setBackground(final Background background) {
        background.stylizeViewBackground(rootView);
    }

    @Override
    public void setScreen(final Screen.NotificationsScreen notificationsScreen) {
        notificationListAdapter.setNotificationsScreen(notificationsScreen);
    }

    @Override
    public void showNotification(final List<Notification> notifications) {
        // Ends any pull-to-refresh in progress before swapping in the data, then marks all
        // notifications read as soon as they are shown.
        swipeRefreshLayout.setRefreshing(false);
        notificationListAdapter.setData(notifications);
        notificationListPresenter.markAllRead();
    }

    @Override
    public void showSpinner() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableSpinner() {
        progressBar.setVisibility(View.GONE);
    }

    private static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        private WeakReference<NotificationListActivity> activityRef;

        private RefreshListener(final NotificationListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRefresh() {
            NotificationListActivity activity = activityRef.get();
            if (activity != null) {
                // The refresh indicator keeps spinning until showNotification turns it off or the
                // page pauses.
                activity.notificationListPresenter.loadNotifications();
            }
        }
    }

    private static class NotificationClickHandler implements NotificationViewHolder.NotificationListClickListener {

        private WeakReference<NotificationListActivity> activityRef;

        private NotificationClickHandler(final NotificationListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNotificationClicked(final String deepLink) {
            NotificationListActivity activity = activityRef.get();
            if (activity != null) {
                // The ChatRoomTracker trigger is set to "notification" before handling, so it is
                // already in place when the link opens its target.
                ChatRoomTracker.getInstance().setTrigger("notification");
                activity.deepLinkManager.handleLink(deepLink);
            }
        }
    }
}
