package com.daltaro.host;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on, beside the app: its media store (pictures and a short video), a
 * back camera, Google Play services with its push service, and the Twitter app; and what comes
 * from outside the app: another app sharing a picture or video, a push message, and the
 * notifications the app posts, for the screen readout. The camera and Play services shadows are
 * named in robolectric.properties.
 */
public class Device {

    static final String PLAY_SERVICES = "com.google.android.gms";
    private static final String TWITTER = "com.twitter.android";

    private final Host host;
    private final List<Notification> notificationsSeen = new ArrayList<>();

    Device(Host host) {
        this.host = host;
    }

    /** What the phone holds before the app starts. */
    void setUp() {
        install(PLAY_SERVICES);
        install(TWITTER);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        try {
            MediaStoreStandIn.install();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void install(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        shadowOf(host.app().getPackageManager()).installPackage(app);
    }

    /** Another app shares the media store's picture or video (by file name) with this app, as its share sheet sends it. */
    public String share(String name) {
        Uri uri = MediaStoreStandIn.uri(name);
        if (uri == null) {
            return "the media store has " + TextUtils.join(", ", MediaStoreStandIn.names());
        }
        Application app = host.app();
        Intent send = new Intent(Intent.ACTION_SEND).setType(app.getContentResolver().getType(uri))
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // What the sending app's startActivity does: the stream goes into the clip data, readable by the receiver.
        send.migrateExtraStreamToClipData(app);
        app.startActivity(send);
        host.settle();
        return null;
    }

    /** The push service delivers a message to the app, with the fields given as "key=value key=value ...". */
    public String push(String fields) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(host.app().getPackageName())
                .addCategory(host.app().getPackageName());
        Matcher field = Pattern.compile("(\\S+?)=(.*?)(?=\\s+\\S+?=|$)").matcher(fields.trim());
        while (field.find()) {
            message.putExtra(field.group(1), field.group(2));
        }
        if (message.getExtras() == null) {
            return "push FIELD=VALUE ...";
        }
        host.app().sendBroadcast(message);
        host.settle();
        return null;
    }

    /** The notifications posted since the last readout, one a line. */
    String newNotifications() {
        StringBuilder out = new StringBuilder();
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!notificationsSeen.contains(notification)) {
                notificationsSeen.add(notification);
                out.append("  [notification] ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        return out.toString();
    }

    /** The back camera: its picture is a JPEG of a scene in front of it, made here. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {

        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                try {
                    ImageIO.write(MediaStoreStandIn.scene(640, 480, new Color(0x56ccf2), new Color(0x6fcf97)), "jpg", photo);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                jpeg.onPictureTaken(photo.toByteArray(), camera);
            }
        }
    }

    /** Google Play services: available when its package is on the device. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {

        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            try {
                context.getPackageManager().getPackageInfo(PLAY_SERVICES, 0);
                return ConnectionResult.SUCCESS;
            } catch (PackageManager.NameNotFoundException e) {
                return ConnectionResult.SERVICE_MISSING;
            }
        }
    }
}
