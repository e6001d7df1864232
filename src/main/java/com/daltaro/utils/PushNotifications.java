/*
 * Sets up push registration and builds notifications. registerDeviceForPush clears the stored
 * registration when the app version has changed. When no registration is stored, it starts a
 * background task that checks for Google Play services, gets a token for the configured sender id
 * and sends it to the backend. PushRegistrationCallback saves the token in UserSettings only after
 * the server call succeeds, and registerStoredToken resends a token that is already saved.
 * buildNotification assembles a notification whose small icon getNotificationIconId picks by the
 * app's name.
 */
package com.daltaro.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.VictoriousApp;
import com.daltaro.net.BackendEndpoint;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sileria.android.Resource;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PushNotifications
{
    public static void registerDeviceForPush()
    {
        final UserSettings settings = UserSettings.getInstance();
        final Context appContext = VictoriousApp.getAppContext();

        // A version change drops the stored token, so the null check below forces a fresh
        // registration.
        if ( settings.isVersionChanged() )
        {
            settings.clearGcmRegistration();
        }

        // The token is saved only when the server call succeeds, so a failed registration leaves
        // this null and the next call tries again.
        if ( settings.getGcmRegistration() == null )
        {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground( Void... unused )
                {
                    // Without Play services the task ends quietly and nothing is stored.
                    if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable( appContext ) == ConnectionResult.SUCCESS )
                    {
                        final String token;

                        try
                        {
                            String senderId = Resource.getString( R.string.gcm_project_number );
                            // The DEV backend uses its own sender id instead of the default
                            // project number.
                            if ( settings.getBackend() == BackendEndpoint.DEV )
                            {
                                senderId = Resource.getString( R.string.dev_gcm_project_number );
                            }

                            token = com.google.android.gms.c.b_2.a( appContext ).a( senderId );
                        }
                        catch ( IOException ignored )
                        {
                            // An IOException ends the task with nothing sent or stored, so a later
                            // call tries again.
                            return null;
                        }

                        registerWithServer( token );
                    }

                    return null;
                }
            };

            try
            {
                task.execute();
            }
            catch ( IllegalStateException ignored )
            {
                // The task could not be started; registration is skipped.
            }
        }
    }

    public static Notification buildNotification( Context context, PendingIntent intent, Bitmap bigPicture, String title, String message )
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context );
        builder.setSmallIcon( getNotificationIconId() )
                .setLargeIcon( BitmapFactory.decodeResource( context.getResources(), R.mipmap.ic_launcher ) )
                .setAutoCancel( true )
                .setContentIntent( intent )
                .setContentTitle( title )
                .setContentText( message );

        // A supplied picture takes priority over the expanded-text style.
        if ( bigPicture != null )
        {
            builder.setStyle( new NotificationCompat.BigPictureStyle().bigPicture( bigPicture ) );
        }
        else
        {
            // expanded text notifications show the full message under the title
            builder.setStyle( new NotificationCompat.BigTextStyle( builder ).bigText( message ).setBigContentTitle( title ) );
        }

        return builder.build();
    }

    public static int getNotificationIconId()
    {
        // look up a notification icon named after the first letter of the app name
        String cmsName = Resource.getString( R.string.app_name );
        Context context = VictoriousApp.getAppContext();

        int iconId = R.mipmap.ic_launcher;

        if ( !StringUtils.isEmpty( cmsName ) )
        {
            Resources res = context.getResources();
            // Builds a drawable name from the app name's first letter in lower case; an app named
            // "Zeta" looks up notification_icons_z. Locale.US keeps the lowercasing independent of
            // the device locale.
            iconId = res.getIdentifier( "notification_icons_" + cmsName.toLowerCase( Locale.US ).charAt( 0 ), "drawable", context.getPackageName() );

            // getIdentifier returns 0 when no drawable has that name, so the launcher icon is
            // used.
            if ( iconId == 0 )
            {
                iconId = R.mipmap.ic_launcher;
            }
        }

        return iconId;
    }

    public static void registerStoredToken()
    {
        String token = UserSettings.getInstance().getGcmRegistration();

        // With no stored token there is nothing to resend; only registerDeviceForPush gets a new
        // one.
        if ( token != null )
        {
            registerWithServer( token );
        }
    }

    // Private Implementation ---------------------------------------------------------------------

    private static void registerWithServer( String token )
    {
        // The callback keeps the token so that it is saved only after the server accepts it.
        Requests.registerForPushNotifications( new PushRegistrationCallback( token ), token );
    }

    public static class PushRegistrationCallback implements ResponseCallback
    {
        private final String token;

        @Override
        public void onFailure( Throwable error )
        {
            onFailure( ( ApiException ) error );
        }

        @Override
        public void onSuccess( Object result )
        {
            // The result list is never read; a successful call alone triggers the save.
            saveToken( ( List ) result );
        }

        public PushRegistrationCallback( String token )
        {
            this.token = token;
        }

        public void saveToken( List<String> ignored )
        {
            UserSettings.getInstance().setGcmRegistration( token );
        }

        /**
         * Failures leave UserSettings unchanged.
         */
        @Override
        public void onFailure( ApiException ignored )
        {
        }
    }

}
