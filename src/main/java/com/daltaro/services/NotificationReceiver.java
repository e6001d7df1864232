package com.daltaro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaro.UserSettings;
import com.daltaro.activities.SplashPage;
import com.daltaro.model.Model;
import com.daltaro.model.PushNotification;
import com.daltaro.utils.PushNotifications;

import java.util.Set;

/**
 * Receives push messages ("com.google.android.c2dm.intent.RECEIVE"). Declared in the manifest, it
 * puts each message in the notification tray; tapping it opens the app through the splash screen
 * with the notification id and the message's deep link. The shared instance from getReceiver() is
 * registered by the screen in the foreground, which also hands the message to the model's
 * listeners.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    private static NotificationReceiver foregroundReceiver;

    private final boolean inApp;

    public NotificationReceiver()
    {
        this(false);
    }

    private NotificationReceiver(boolean inApp)
    {
        this.inApp = inApp;
    }

    /**
     * The receiver a screen registers while it is in the foreground.
     */
    public static BroadcastReceiver getReceiver()
    {
        if (foregroundReceiver == null)
        {
            foregroundReceiver = new NotificationReceiver(true);
        }
        return foregroundReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PushNotification pushNotification = PushNotification.fromBundle(intent.getExtras());
        if (pushNotification == null)
        {
            return;
        }

        if (inApp)
        {
            Model.getInstance().notifyPushNotificationReceived(pushNotification);
        }
        else
        {
            showNotification(context, pushNotification);
        }
    }

    private static void showNotification(Context context, PushNotification pushNotification)
    {
        String notificationId = pushNotification.getNotificationId();

        Intent open = new Intent(context, SplashPage.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (pushNotification.getDeepLink() != null)
        {
            open.setData(pushNotification.getDeepLink().getUri());
        }
        if (notificationId != null)
        {
            open.putExtra(PushNotification.KEY_NOTIFICATION_ID, notificationId);
        }

        int requestCode = notificationId != null ? notificationId.hashCode() : (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = PushNotifications.buildNotification(context, pendingIntent, null,
                pushNotification.getSubject(), pushNotification.getBody());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, requestCode, notification);

        // The ids of the notifications waiting in the tray; opening the app from one clears them.
        if (notificationId != null)
        {
            UserSettings settings = UserSettings.getInstance();
            Set<String> pending = settings.getNotifications();
            pending.add(notificationId);
            settings.setNotifications(pending);
        }
    }
}
