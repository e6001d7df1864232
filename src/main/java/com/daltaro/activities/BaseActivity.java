package com.daltaro.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.creator.wassabiproductions.R;
import com.daltaro.ActivityResultDispatcher;
import com.daltaro.Screen2;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Alert;
import com.daltaro.model.AlertParams;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.daltaro.services.NotificationReceiver;
import com.daltaro.video.VideoDownloadCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for every screen. It refuses to start without init data, and it attaches the notification,
 * alert and session-reset listeners only while resumed. It also counts started activities across
 * the process to find where a session starts and ends.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    protected static final String KEY_SEQUENCE_ID = "sequence_id";
    /**
     * Matches push message broadcasts. The receiver is registered in onResume and unregistered in
     * onPause, so it only listens while a screen is in the foreground.
     */
    private static final IntentFilter notificationFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");

    /**
     * Shared by all screens: raised in onStart and lowered in onStop. A new screen starts before
     * the old one stops, so moving between screens never takes it to 0. Only leaving the app ends
     * the session.
     */
    private static int numActiveActivities = 0;
    /**
     * Millis at session start. 0 means no session is being timed, and timeSinceFirstBoot then
     * returns 0.
     */
    private static long initialAppStartTime;
    /**
     * One-shot flag. The next session start consumes it and sends no start ping.
     */
    private static boolean skipAppStartTracking = false;

    protected Model model;

    protected Toolbar toolbar;

    /**
     * Floating Action Button of the page.
     */
    protected FloatingActionButton floatingActionButton;

    protected ActivityResultDispatcher activityResultHandler;

    protected AbstractFragment currentFragment;
    /**
     * The most recently pushed fragment is at the head. currentFragment mirrors its peek.
     */
    protected Deque<AbstractFragment> fragmentStack = new LinkedList<>();
    private SessionResetListener sessionResetListener;

    public AbstractFragment getCurrentFragment()
    {
        return currentFragment;
    }

    private boolean isDeepLinkStart;

    private String notificationId = "";

    protected AlertListener alertListener;

    public BaseActivity()
    {
        super();

        model = Model.getInstance();
        activityResultHandler = new ActivityResultDispatcher();
    }

    protected abstract void createPage(Bundle savedInstanceState);

    public void onAction(Screen2 action)
    {
    }

    /**
     * Final, so every screen goes through the init-data check. Subclasses build their UI in
     * createPage instead.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every screen except the splash needs init data. Without it the app is restarted rather
        // than building a page that would read null data.
        if ((! (this instanceof SplashPage)) && ((model == null) || (model.getInitData() == null)))
        {
            StringUtils.restartApp();
            // Finishing keeps this screen, which has no page built, out of the back stack.
            finish();
        }
        else
        {
            // The listeners are created here but are attached to the model only between onResume
            // and onPause.
            alertListener = new AlertListener(this);
            sessionResetListener = new SessionResetListener(this);

            createPage(savedInstanceState);

            // Splash and login screens skip the shared page setup.
            if (! (this instanceof SplashPage || this instanceof LoginAndRegistrationPage))
            {
                UIFactory.setUpPage(this);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.registerReceiver(NotificationReceiver.getReceiver(), notificationFilter);

        addAlertListener();
        addSessionResetListener();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // That case is ignored.
            this.unregisterReceiver(NotificationReceiver.getReceiver());
        }
        catch (IllegalArgumentException e)
        {
            // Let it go since this is due to the receiver not being registered.
        }

        removeAlertListener();
        removeSessionResetListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (alertListener != null)
        {
            try
            {
                this.unregisterReceiver(alertListener.downloadReceiver);
            }
            catch (IllegalArgumentException e)
            {
                // receiver was not registered
            }
        }
    }

    protected void removeAlertListener()
    {
        this.model.removeListener(alertListener, Model.Event.ALERTS);
    }

    protected void addAlertListener()
    {
        this.model.addListener(alertListener, Model.Event.ALERTS);
    }

    private void removeSessionResetListener()
    {
        this.model.removeListener(sessionResetListener, Model.Event.SESSION_RESET);
    }

    private void addSessionResetListener()
    {
        this.model.addListener(sessionResetListener, Model.Event.SESSION_RESET);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Reaching 0 means the last started screen stopped. The session ends, the stop ping is
        // sent with the session length, and the video cache is cleared.
        numActiveActivities--;
        if (numActiveActivities == 0)
        {
            try
            {
                // A null anywhere in the init data or tracking chain throws NullPointerException,
                // which is taken to mean no tracking data.
                Requests.sendTrackingPingWithSessionTime(
                    Model.getInstance().getInitData().getTracking().getStop(),
                    timeSinceFirstBoot()
                );
            }
            catch (NullPointerException e)
            {
                // no tracking data available
            }
            finally
            {
                // In finally, so the session timer resets even when the ping could not be built.
                initialAppStartTime = 0;
            }

            // Clear video cache at the end of every session.
            VideoDownloadCache.clearCache();
        }
        else if (numActiveActivities < 0)
        {
            // Stops outnumbered starts. Only the timer is reset here; the counter keeps its value.
            initialAppStartTime = 0;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Going from 0 to 1 marks a new session.
        numActiveActivities++;
        try
        {
            if (numActiveActivities == 1)
            {
                Model.resetSessionId();

                // Set before the tracking calls, so a NullPointerException from missing tracking
                // data still leaves the session timed.
                initialAppStartTime = System.currentTimeMillis();
                if (skipAppStartTracking)
                {
                    // Consuming the flag means only this one session start skips its ping.
                    skipAppStartTracking = false;
                }
                else
                {
                    List<String> startPings = this.model.getInitData().getTracking().getStart();
                    if (startPings != null)
                    {
                        // notificationId is "" unless a subclass called setNotificationId before
                        // onStart.
                        Requests.sendTrackingPingForNotification(startPings, notificationId);
                    }
                }
            }
        }
        catch (NullPointerException ignored)
        {
            // no tracking data available
        }
    }

    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data
    )
    {
        super.onActivityResult(requestCode, resultCode, data);

        activityResultHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    public void pushFragment(AbstractFragment fragment)
    {
        // After a push, currentFragment always equals the stack head.
        currentFragment = fragment;
        fragmentStack.push(fragment);
    }

    public void popFragment()
    {
        // LinkedList.pop on an empty stack throws NoSuchElementException. After popping the last
        // entry, peek returns null and currentFragment becomes null.
        if (! fragmentStack.isEmpty())
        {
            fragmentStack.pop();
            currentFragment = fragmentStack.peek();
        }
        else
        {
            currentFragment = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The current fragment gets first chance. If its onBackPressed returns true, the press is
        // consumed.
        if ((currentFragment == null) || (! currentFragment.onBackPressed()))
        {
            super.onBackPressed();
        }
    }

    public void hideActionBar()
    {
        if (toolbar != null)
        {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showActionBar()
    {
        if (toolbar != null)
        {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    protected void setNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    /**
     * Affects only the next session start: its start ping is not sent.
     */
    public static void skipAppStartTracking()
    {
        skipAppStartTracking = true;
    }

    /**
     * Adds an abstract Fragment to hosting layout, not retaining it and no back-stack support
     *
     * @param fragment
     *        The fragment to be added to layout
     */
    public void addFragment(Fragment fragment)
    {
        addFragment(fragment, null);
    }

    /**
     * Adds an abstract Fragment to hosting layout, not retaining it and no back-stack support
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     */
    public void addFragment(Fragment fragment, String tag)
    {
        addFragment(fragment, tag, false);
    }

    /**
     * Adds an abstract Fragment to hosting layout and optionally adds to back-stack
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     *
     * @param isRetainAllowed
     *        Allow back-stack support for this fragment
     */
    public void addFragment(Fragment fragment, String tag, boolean isRetainAllowed)
    {
        addFragment(fragment, tag, isRetainAllowed, null);
    }

    /**
     * Adds an abstract Fragment to hosting layout and optionally adds to back-stack
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     *
     * @param isRetainAllowed
     *        Allow back-stack support for this fragment
     *
     * @param name
     *        Name to be used in back-stack
     */
    public void addFragment(Fragment fragment, String tag, boolean isRetainAllowed, String name)
    {
        // A plain add places the fragment over whatever is already in fragment_container without
        // removing it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, tag);

        if (isRetainAllowed)
        {
            fragmentTransaction.addToBackStack(name);
        }

        // Unlike replaceFragment, this does not catch an IllegalStateException from commit.
        fragmentTransaction.commit();
    }

    /**
     * Replaces existing fragment in hosting layout, not retaining it and no back-stack support
     *
     * @param fragment
     *        The fragment to be added to layout
     */
    public void replaceFragment(Fragment fragment)
    {
        replaceFragment(fragment, null);
    }

    /**
     * Replaces existing fragment in hosting layout, not retaining it and no back-stack support
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     */
    public void replaceFragment(Fragment fragment, String tag)
    {
        replaceFragment(fragment, tag, false);
    }

    /**
     * Replaces existing fragment in hosting layout, and optionally adds to back-stack
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     *
     * @param isRetainAllowed
     *        Allow back-stack support for this fragment
     */
    public void replaceFragment(Fragment fragment, String tag, boolean isRetainAllowed)
    {
        replaceFragment(fragment, tag, isRetainAllowed, null);
    }

    /**
     * Replaces existing fragment in hosting layout, and optionally adds to back-stack
     *
     * @param fragment
     *        The fragment to be added to layout
     *
     * @param tag
     *        Tag to be used for fragment
     * @param isRetainAllowed Allowed back-stack support for this fragment
     * @param name Name to be used in back-stack
     */
    public void replaceFragment(Fragment fragment, String tag, boolean isRetainAllowed, String name)
    {
        // The catch covers commits after onSaveInstanceState. In that case the replace is dropped.
        try
        {
            // Running queued transactions first lets isAdded see them. Otherwise a fragment added
            // by a pending commit would be added again.
            getFragmentManager().executePendingTransactions();

            // A fragment already in the manager is not replaced again.
            if (!fragment.isAdded())
            {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, tag);

                if (isRetainAllowed)
                {
                    fragmentTransaction.addToBackStack(name);
                }

                fragmentTransaction.commit();
            }
        }
        catch (IllegalStateException e)
        {
            //can throw illegal state exception if onsaveInstanceState was already called
        }
    }

    public void replaceFragmentWithFadeTransitions(Fragment fragment, String tag, boolean addToBackStackFlag, String
            backStackStateName)
    {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The fade applies to both the outgoing and the incoming fragment.
        fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if ( addToBackStackFlag )
        {
            fragmentTransaction.addToBackStack( backStackStateName );
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Milliseconds since session start, cast to int. The cast holds up to 2,147,483,647 ms, about
     * 24.8 days.
     */
    public static int timeSinceFirstBoot()
    {
        return (int) (initialAppStartTime == 0 ? 0 : (System.currentTimeMillis() - initialAppStartTime));
    }

    /**
     * Shows pending alerts one at a time as LevelUpDialogs, in list order; each dismiss shows the
     * next. It holds the activity weakly, so the registered listener does not keep it alive.
     */
    private static class AlertListener implements Model.ModelListener, LevelUpDialog.DismissListener
    {
        private final WeakReference<BaseActivity> activityRef;
        private VideoDownloadCache videoDownloader;
        private List<Alert> alerts;
        // this is to prevent the multiple triggering of the model listener - we only want one call in onModelChanged to
        // show a dialog at a time.
        private AtomicBoolean alertInProgress = new AtomicBoolean(false);
        /**
         * Ids this listener has shown. They live as long as the listener, i.e. one activity
         * instance.
         */
        private List<String> shownAlertIds = new ArrayList<>();
        /**
         * Index of the next alert to show. onDismiss shows alerts[currentIndex] and then advances
         * it.
         */
        private int currentIndex;
        private String backgroundVideoPath;
        /**
         * -1 until a download is started for the first alert's background video.
         */
        private long downloadId;
        /**
         * Holds back the first alert until its background video is ready.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(
                Context context,
                Intent intent
            )
            {
                if ((currentIndex == 0) && ! StringUtils.isEmpty(backgroundVideoPath))
                {
                    // Any completed download lets the alert show if the file is now on disk.
                    // Otherwise only this alert's own download, ended without its file (failed),
                    // lets it show, without the video.
                    if (new File(backgroundVideoPath).exists())
                    {
                        onDismiss();
                    }
                    else
                    {
                        Bundle bundle = intent.getExtras();
                        long receivedId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                        if (receivedId == downloadId)
                        {
                            onDismiss();
                        }
                    }
                }
            }
        };

        public AlertListener(BaseActivity activity)
        {
            activityRef = new WeakReference<>(activity);
            videoDownloader = new VideoDownloadCache(activity);
        }

        @Override
        public void onModelChanged(
            Model model,
            Model.Event event,
            Object params
        )
        {
            // Re-read on every event that arrives while no chain is running. onDismiss later
            // indexes into this same list.
            if (alertInProgress.get())
            {
                return; // an alert is already in progress
            }
            alerts = model.getAlerts(); // pull alerts once
            BaseActivity activity = activityRef.get();
            // alertInProgress keeps a second event from starting another chain while dialogs from
            // this one are still open.
            if (StringUtils.isEmpty(alerts) || alertInProgress.get() || activity == null)
            {
                return; // no alerts, an alert is already in progress or the activity is gone
            }
            // Only the head alert is checked. If it was already shown, it is acknowledged instead
            // of shown again.
            if (shownAlertIds.contains(alerts.get(0).getId()))
            {
                Requests.acknowledgeAlert(alerts.get(0).getId());
            }
            else
            {
                // Set before any dialog appears. It is cleared only in onDismiss, after the last
                // alert.
                alertInProgress.set(true);
                if (videoDownloader == null)
                {
                    videoDownloader = new VideoDownloadCache(activity);
                }

                // Reset for each chain because the listener outlives events.
                currentIndex = 0; // reset the index
                backgroundVideoPath = null;
                downloadId = -1;
                // Registered before the download starts, so an early completion is not missed. It
                // is unregistered when the chain ends.
                activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // get the first alert to display
                Alert alert = alerts.get(currentIndex);
                // onDismiss adds this id again when it shows the alert, so the list can hold
                // duplicates. contains is unaffected.
                shownAlertIds.add(alert.getId());
                String backgroundVideoUrl = alerts.get(currentIndex).getParams().getBackgroundVideo();
                if (! StringUtils.isEmpty(backgroundVideoUrl))
                {
                    try
                    {
                        // first is the download id matched in downloadReceiver; second is the
                        // local path it checks.
                        Pair<Long, String> result = videoDownloader.getCachedVideo(
                            backgroundVideoUrl,
                            AlertParams.getAlertBgFileName(backgroundVideoUrl),
                            true
                        );
                        downloadId = result.first;
                        backgroundVideoPath = result.second;
                    }
                    catch (IOException e)
                    {
                        backgroundVideoPath = null;
                    }
                    // With no path to wait on, or the file already cached, the first alert is
                    // shown at once. Otherwise downloadReceiver shows it when the download
                    // completes.
                    if (StringUtils.isEmpty(backgroundVideoPath))
                    {
                        onDismiss();
                    }
                    else if (new File(backgroundVideoPath).exists())
                    {
                        onDismiss();
                    }
                }
                else
                {
                    onDismiss(); // we don't have a background, just show what we have.
                }

                // preload as many alert videos as possible
                int alertsSize = alerts.size();
                // Starts at 1 because the first alert's video is handled above.
                for (int i = 1; i < alertsSize; i++)
                {
                    // don't wait for these to download before showing the LevelUpDialog for the first alert.
                    preloadAlertVideo(alerts.get(i));
                }
            }
        }

        /**
         * Starts a download of a later alert's video so it is likely cached by the time that alert
         * shows. Errors are left until then.
         */
        private void preloadAlertVideo(Alert alert)
        {
            String videoUrl = alert.getParams().getBackgroundVideo();
            if (! StringUtils.isEmpty(videoUrl))
            {
                try
                {
                    videoDownloader.getCachedVideo(videoUrl, AlertParams.getAlertBgFileName(videoUrl), true);
                }
                catch (IOException e)
                {
                    // ignore until actually trying to show the alert.
                }
            }
        }

        @Override
        public void onModelFailure(
            Model model,
            Model.Event event,
            Throwable error
        )
        {
            StringUtils.logError(error);
        }

        /**
         * Called both to show the first alert and after each dialog closes. Each call shows the
         * next alert or, past the end, ends the chain.
         */
        @Override
        public void onDismiss()
        {
            BaseActivity activity = activityRef.get();
            if (activity != null)
            {
                // With 3 alerts, the calls at currentIndex 0, 1 and 2 show dialogs, and the fourth
                // call, at 3, ends the chain.
                if (currentIndex >= alerts.size())
                {
                    // this was the last one, reset the state of the Model listener and unregister the download
                    // complete receiver.
                    alertInProgress.set(false);
                    try
                    {
                        // Registered in onModelChanged. The catch covers a receiver that is no
                        // longer registered.
                        activity.unregisterReceiver(downloadReceiver);
                    }
                    catch (RuntimeException ignored)
                    {
                        // receiver was not registered
                    }

                    activity.refreshBallisticsView();
                }
                else
                {
                    Alert alert = alerts.get(currentIndex); // show the alert
                    shownAlertIds.add(alert.getId());
                    LevelUpDialog dialog = new LevelUpDialog();
                    dialog.show(activity, alert, this);
                    // increment the index
                    currentIndex++;
                    if ((currentIndex == 0) && (currentIndex < alerts.size()))
                    {
                        String backgroundVideoUrl = alerts.get(currentIndex).getParams().getBackgroundVideo();
                        if (! StringUtils.isEmpty(backgroundVideoUrl))
                        {
                            try
                            {
                                Pair<Long, String> result = videoDownloader.getCachedVideo(
                                    backgroundVideoUrl,
                                    AlertParams.getAlertBgFileName(backgroundVideoUrl),
                                    true
                                );
                                backgroundVideoPath = result.second;
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts the app on a session reset, provided the activity is still reachable.
     */
    private static class SessionResetListener implements Model.ModelListener
    {
        private final WeakReference<BaseActivity> activityRef;

        public SessionResetListener(BaseActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onModelChanged(
            Model model,
            Model.Event event,
            Object params
        )
        {
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity != null)
            {
                StringUtils.restartApp();
            }
        }

        @Override
        public void onModelFailure(
            Model model,
            Model.Event event,
            Throwable error
        )
        {
            StringUtils.logError(error);
        }
    }

    @Deprecated
    private void refreshBallisticsView()
    {
    }

    public boolean getIsDeepLinkStart()
    {
        return isDeepLinkStart;
    }

    public void setIsDeepLinkStart(boolean isDeepLinkStart)
    {
        this.isDeepLinkStart = isDeepLinkStart;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
