package com.daltaro.support.request;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.creator.wassabiproductions.R;
import com.daltaro.VictoriousApp;
import com.daltaro.activities.SideNavHomeActivity;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.PushNotifications;

import java.io.Serializable;

/**
 * Outcome of a post upload. Success announces the new post; failure leaves a notification that
 * reopens the home screen with the upload, where DeepLinkHandler sends it again.
 */
public class PublishCallback implements ResponseCallback<String> {

    /** One notification per upload tag. */
    private static final int NOTIFICATION_ID = 9401;

    private final String tag;
    private final Serializable upload;

    public PublishCallback(String tag, Serializable upload) {
        this.tag = tag;
        this.upload = upload;
    }

    @Override
    public void onSuccess(String sequenceId) {
        Context context = VictoriousApp.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failure notice left by an earlier try of this upload is no longer true.
        manager.cancel(tag, NOTIFICATION_ID);
        Model.getInstance().sequenceCreateNotification();
    }

    @Override
    public void onFailure(ApiException exception) {
        Context context = VictoriousApp.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = upload instanceof MediaUpload ? ((MediaUpload) upload).getName() : tag;
        showUploadFailed(context, tag, name, upload, manager);
    }

    public static void notifyUploadFailed(Context context, String tag, String name, NotificationManager manager) {
        showUploadFailed(context, tag, name, null, manager);
    }

    /**
     * Only a notification that carries the upload offers the retry when tapped.
     */
    private static void showUploadFailed(Context context, String tag, String name, Serializable upload,
                                         NotificationManager manager) {
        Intent intent = new Intent(context, SideNavHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("uploadResult", false);
        intent.putExtra("uploadTagName", tag);
        if (upload != null) {
            intent.putExtra("uploadMedia", upload);
        }
        int requestCode = tag != null ? tag.hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = PushNotifications.buildNotification(context, pendingIntent, null,
                context.getString(R.string.publish_upload_failed), name != null ? name : "");
        manager.notify(tag, NOTIFICATION_ID, notification);
    }
}
