/*
 * Loads a picture file scaled down to at most 2048 pixels on its longest side and turned upright
 * from its EXIF orientation, then shows it in a preview where each tap on rotate adds 90 degrees.
 * The added rotation is kept in the saved instance state, so it survives the fragment being
 * recreated. The upright decoded bitmap is never changed; the preview and the saved output are
 * each a fresh rotation of it by the current angle. Done encodes that rotation as a JPEG into a
 * new media file from WorkspaceActivity and passes the file to the activity; if that fails, it
 * deletes the file and shows a toast.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.WorkspaceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image workspace: shows the picture upright and lets the user turn it. Done saves it as a
 * new JPEG and hands that file to the WorkspaceActivity.
 */
public class EditImageFragment extends AbstractFragment
{
    private static final String ARG_FILE = "file";
    /**
     * Bundle key for the user's added rotation, which lets a turned picture survive recreation of
     * the view.
     */
    private static final String STATE_ROTATION = "rotation";
    /** Longest side of the edited picture, in pixels. */
    private static final int MAX_SIDE = 2048;

    private File source;
    private Bitmap picture;
    /**
     * Turns the user added on top of the EXIF correction; it is always 0, 90, 180 or 270.
     */
    private int rotation;
    private ImageView preview;

    public static EditImageFragment newInstance(File file)
    {
        EditImageFragment fragment = new EditImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE, file.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Decodes the picture scaled down by a power of two until its longest side is at most
     * maxSide, and turned upright as its EXIF orientation says. Null when it can't be decoded.
     */
    public static Bitmap decodeSampled(File file, int maxSide)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the width and height, with no pixels allocated. For an unreadable file they
        // stay negative, so the loop below does not run and the full decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: for a 4000x3000 picture and maxSide 2048, 4000 is over 2048, so the sample size
        // becomes 2. Then 4000/2 = 2000 fits, so the picture is decoded at 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSide)
        {
            options.inSampleSize *= 2;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null)
        {
            return null;
        }
        return rotate(bitmap, exifRotation(file));
    }

    private static int exifRotation(File file)
    {
        try
        {
            // Only the three pure rotations map to degrees. Mirrored orientations, a missing tag
            // and a read error all give 0.
            switch (new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees)
    {
        // A multiple of 360 returns the same bitmap instead of a copy. Any other angle produces a
        // new, filtered bitmap.
        if (degrees % 360 == 0)
        {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);

        source = new File(getArguments().getString(ARG_FILE));
        // Starts at 0 on first creation. After recreation it restores the angle saved by
        // onSaveInstanceState.
        rotation = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_ROTATION);
        picture = decodeSampled(source, MAX_SIDE);

        preview = (ImageView) view.findViewById(R.id.edit_image_preview);
        View rotateButton = view.findViewById(R.id.edit_image_rotate);
        View doneButton = view.findViewById(R.id.edit_image_done);

        // On a failed decode the view is still returned, but both buttons are disabled, so
        // showPicture and save never see a null picture.
        if (picture == null)
        {
            Toast.makeText(getActivity(), R.string.workspace_open_failed, Toast.LENGTH_SHORT).show();
            rotateButton.setEnabled(false);
            doneButton.setEnabled(false);
            return view;
        }

        showPicture();
        rotateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycles 0, 90, 180, 270 and back to 0. Each preview is rebuilt from the upright
                // picture, so turns never stack up resampling loss.
                rotation = (rotation + 90) % 360;
                showPicture();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ROTATION, rotation);
    }

    private void showPicture()
    {
        preview.setImageBitmap(rotate(picture, rotation));
    }

    private void save()
    {
        File file = WorkspaceActivity.newMediaFile(getActivity(), "IMG_", "jpg");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // Encodes at quality 90. A false result from compress is turned into an
                // IOException so it shares the cleanup below.
                if (!rotate(picture, rotation).compress(Bitmap.CompressFormat.JPEG, 90, out))
                {
                    throw new IOException("JPEG encoding failed");
                }
            }
            finally
            {
                // Closing in finally releases the stream even when encoding throws.
                out.close();
            }
        }
        catch (IOException e)
        {
            // On any failure the partial output file is removed and the activity is not told about
            // it.
            file.delete();
            Toast.makeText(getActivity(), R.string.workspace_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        ((WorkspaceActivity) getActivity()).onMediaEdited(file, false);
    }
}
