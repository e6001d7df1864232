package com.daltaro.host;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on, beside the app: its media store (pictures and a short video), a
 * back camera that takes photos and records videos, its video decoder, Google Play services with its push service,
 * the Twitter app, and Fresco's native libraries; and what comes from outside the app: another app
 * sharing a picture or video, a push message, and the notifications the app posts, for the screen
 * readout. The camera, recorder, video decoder, Play services and Fresco shadows are named in robolectric.properties.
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

    /** The camera's video recorder: what it records is a short MP4 of one colour, its file finished when it stops. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                MediaStoreStandIn.writeVideo(new File(getOutputPath()), 0x56ccf2, 1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's video decoder: reads the MP4 file it is given, or fetches the one at a web address,
     * as the host's videos and the app's cuts of them are made, one IDR frame of I_PCM macroblocks
     * (raw samples) a sample; it reports the length and frame size, and the frames at the start and
     * the middle (a thumbnail's).
     */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceDecoder extends ShadowMediaMetadataRetriever {

        @Override
        @Implementation
        protected void setDataSource(String path) {
            read(DataSource.toDataSource(path), path);
            super.setDataSource(path);
        }

        @Override
        @Implementation
        protected void setDataSource(String uri, Map<String, String> headers) {
            try (InputStream in = new URL(uri).openStream()) {
                File file = File.createTempFile("fetched", ".mp4");
                file.deleteOnExit();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                read(DataSource.toDataSource(uri, headers), file.getPath());
                file.delete();
            } catch (IOException e) {
                // Out of reach: it reports nothing.
            }
            super.setDataSource(uri, headers);
        }

        private static void read(DataSource source, String path) {
            if (new File(path).isFile()) {
                try {
                    Track track = MovieCreator.build(path).getTracks().get(0);
                    int width = (int) track.getTrackMetaData().getWidth();
                    int height = (int) track.getTrackMetaData().getHeight();
                    long durationMs = track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                    long[] durations = track.getSampleDurations();
                    for (long timeUs : new long[]{0, durationMs * 500}) {
                        // The sample shown at that time.
                        int sample = 0;
                        long end = durations[0];
                        while (end * 1000000 / track.getTrackMetaData().getTimescale() <= timeUs && sample + 1 < durations.length) {
                            end += durations[++sample];
                        }
                        addFrame(source, timeUs, picture(track.getSamples().get(sample).asByteBuffer(), width, height));
                    }
                    track.close();
                } catch (IOException | RuntimeException e) {
                    // Not a video it can read: it reports nothing.
                }
            }
        }

        /** The picture of one frame: a NAL unit after its 4-byte length, its 0x000003 escapes dropped. */
        private static Bitmap picture(ByteBuffer sample, int width, int height) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            int zeros = 0;
            for (int i = 5; i < sample.limit(); i++) {
                int b = sample.get(i) & 0xff;
                if (zeros < 2 || b != 3) {
                    payload.write(b);
                }
                zeros = b == 0 ? zeros + 1 : 0;
            }
            byte[] data = payload.toByteArray();
            int[] at = {0};
            // The slice header: first macroblock, type, picture set, frame number (4 bits, as the
            // host's sequence set gives), idr_pic_id, reference marking, QP delta.
            ue(data, at);
            ue(data, at);
            ue(data, at);
            bits(data, at, 4);
            ue(data, at);
            bits(data, at, 2);
            ue(data, at);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int mb = 0; mb < (width / 16) * (height / 16); mb++) {
                ue(data, at);
                at[0] = (at[0] + 7) & ~7;
                int luma = at[0] / 8;
                at[0] += 384 * 8;
                for (int p = 0; p < 256; p++) {
                    int chroma = luma + 256 + (p / 32) * 8 + (p % 16) / 2;
                    double y = 1.164 * ((data[luma + p] & 0xff) - 16);
                    int u = (data[chroma] & 0xff) - 128;
                    int v = (data[chroma + 64] & 0xff) - 128;
                    bitmap.setPixel(mb % (width / 16) * 16 + p % 16, mb / (width / 16) * 16 + p / 16,
                            android.graphics.Color.rgb(clamp(y + 1.596 * v), clamp(y - 0.813 * v - 0.391 * u), clamp(y + 2.018 * u)));
                }
            }
            return bitmap;
        }

        private static int bits(byte[] data, int[] at, int count) {
            int value = 0;
            for (int i = 0; i < count; i++, at[0]++) {
                value = (value << 1) | ((data[at[0] / 8] >> (7 - at[0] % 8)) & 1);
            }
            return value;
        }

        /** An Exp-Golomb code. */
        private static int ue(byte[] data, int[] at) {
            int zeros = 0;
            while (bits(data, at, 1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + bits(data, at, zeros);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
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

    /** Fresco's image pipeline library (libimagepipeline.so), which the device has: nothing to load, the functions the app calls are shadows here. */
    @Implements(ImagePipelineNativeLoader.class)
    public static class FrescoLibrary {

        @Implementation
        public static void load() {
        }
    }

    /** Fresco's JPEG transcoder library (libnative-imagetranscoder.so), which the device has: nothing to load (the app's pictures are neither resized nor turned, so no transcoding is called). */
    @Implements(NativeJpegTranscoderSoLoader.class)
    public static class FrescoTranscoderLibrary {

        @Implementation
        public static void ensure() {
        }
    }

    /** Fresco's copy of a bitmap's pixels into another of the same size and kind (before a postprocessor such as the blur). */
    @Implements(Bitmaps.class)
    public static class FrescoBitmaps {

        @Implementation
        protected static void nativeCopyBitmap(Bitmap to, int toStride, Bitmap from, int fromStride, int rows) {
            ByteBuffer pixels = ByteBuffer.allocate(fromStride * rows);
            from.copyPixelsToBuffer(pixels);
            pixels.rewind();
            to.copyPixelsFromBuffer(pixels);
        }
    }

    /** The native memory that Fresco keeps encoded images in: each block's bytes kept here by its address. */
    @Implements(NativeMemoryChunk.class)
    public static class FrescoMemory {

        private static final NavigableMap<Long, byte[]> blocks = new TreeMap<>();
        private static long next = 0x10000;

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long address = next;
            next += size + 0x10;
            blocks.put(address, new byte[size]);
            return address;
        }

        /** A block that the pool gives back. */
        @Implementation
        protected static synchronized void nativeFree(long address) {
            blocks.remove(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(from);
            System.arraycopy(block.getValue(), (int) (from - block.getKey()), to, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(to);
            System.arraycopy(from, offset, block.getValue(), (int) (to - block.getKey()), count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            Map.Entry<Long, byte[]> source = block(from);
            Map.Entry<Long, byte[]> target = block(to);
            System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
        }

        @Implementation
        protected static byte nativeReadByte(long from) {
            Map.Entry<Long, byte[]> block = block(from);
            return block.getValue()[(int) (from - block.getKey())];
        }

        private static synchronized Map.Entry<Long, byte[]> block(long address) {
            return blocks.floorEntry(address);
        }
    }
}
