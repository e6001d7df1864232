package com.daltaro.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's media store: the pictures and the video on the phone, with their files, by id (1,
 * 2, ...) within each kind, as content://media/external/images/media/ID and
 * content://media/external/video/media/ID.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** A picture or video of the store. */
    static class Item {
        final String kind;
        final long id;
        final File file;
        final String type;
        /** The picture that stands for it in a gallery: the picture itself, or a video's first frame. */
        final File thumbnail;

        Item(String kind, long id, File file, String type, File thumbnail) {
            this.kind = kind;
            this.id = id;
            this.file = file;
            this.type = type;
            this.thumbnail = thumbnail;
        }

        Uri uri() {
            return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media/" + id);
        }
    }

    static final List<Item> items = new ArrayList<>();

    /** Fills the store as a phone's camera roll: three pictures and one short video, made here. */
    public static void install() throws IOException {
        items.clear();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picture(new File(pictures, "beach.jpg"), new Color(0x2d9cdb), new Color(0xf2c94c));
        picture(new File(pictures, "concert.jpg"), new Color(0x4b2a7b), new Color(0xeb5757));
        picture(new File(pictures, "forest.jpg"), new Color(0x9be7a0), new Color(0x219653));
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        video(new File(movies, "clip.mp4"), 0xf2994a);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The uri of the item whose file has this name, or null. */
    static Uri uri(String name) {
        for (Item item : items) {
            if (item.file.getName().equals(name)) {
                return item.uri();
            }
        }
        return null;
    }

    /** The items' file names, for a user who names one. */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Item item : items) {
            names.add(item.file.getName());
        }
        return names;
    }

    /** A JPEG of sky over ground in the two colours. */
    private static void picture(File file, Color sky, Color ground) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(scene(640, 480, sky, ground), "jpg", file);
        items.add(new Item("images", countOf("images") + 1, file, "image/jpeg", file));
    }

    static BufferedImage scene(int width, int height, Color sky, Color ground) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(sky);
        g.fillRect(0, 0, width, height);
        g.setColor(ground);
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        g.dispose();
        return image;
    }

    /** A three-second MP4 of one colour, with its first frame as the gallery's picture of it. */
    private static void video(File file, int rgb) throws IOException {
        file.getParentFile().mkdirs();
        writeVideo(file, rgb, 3);
        File frame = new File(file.getParentFile(), ".thumbnails/" + file.getName() + ".png");
        frame.getParentFile().mkdirs();
        ImageIO.write(scene(64, 48, new Color(rgb), new Color(rgb)), "png", frame);
        items.add(new Item("video", countOf("video") + 1, file, "video/mp4", frame));
    }

    /** Writes a 64x48 MP4 of one colour, one frame a second, which the device's decoder reads. */
    static void writeVideo(File file, int rgb, int seconds) throws IOException {
        Files.write(file.toPath(), backend.Media.mp4(rgb, seconds, 1));
    }

    private static int countOf(String kind) {
        int count = 0;
        for (Item item : items) {
            count += item.kind.equals(kind) ? 1 : 0;
        }
        return count;
    }

    /** The items the uri names: one kind, or one item of it. */
    private static List<Item> itemsOf(Uri uri) {
        List<Item> found = new ArrayList<>();
        List<String> path = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        for (Item item : items) {
            if (path.size() > 1 && item.kind.equals(path.get(1))
                    && (last == null || !last.matches("\\d+") || Long.parseLong(last) == item.id)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Item itemOf(Uri uri) throws FileNotFoundException {
        List<Item> found = itemsOf(uri);
        if (found.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return found.get(0);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Item item : itemsOf(uri)) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? (Object) item.id
                        : columns[c].equals(MediaStore.MediaColumns.DATA) ? item.file.getAbsolutePath()
                        : columns[c].equals(MediaStore.MediaColumns.MIME_TYPE) ? item.type : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<Item> found = itemsOf(uri);
        return found.size() == 1 ? found.get(0).type : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(itemOf(uri).file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * A picture asked for in place of the item (a gallery's thumbnail) is its thumbnail. With the
     * host's legacy graphics (the tests') the framework can't decode one from a file: there is none.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        if (!mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            throw new FileNotFoundException("no thumbnail of " + uri);
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(itemOf(uri).thumbnail, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
