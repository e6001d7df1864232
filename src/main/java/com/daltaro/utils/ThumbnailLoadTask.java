/*
 * Loads a MediaStore mini thumbnail for an image (mediaType 0) or a video (mediaType 1) off the
 * main thread and shows it in an ImageView. The background step takes the file path as its first
 * parameter and fetches the thumbnail through the activity's content resolver. For images it also
 * records the rotation that StringUtils.getImageRotation reports for that path. onPostExecute then
 * applies the bitmap, plus the rotation for images. Weak references let the view and the activity
 * be collected while the task runs; if either is gone, or the task is cancelled, nothing is shown.
 */
package com.daltaro.utils;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daltaro.StringUtils;

import java.lang.ref.WeakReference;

public class ThumbnailLoadTask extends AsyncTask
{
    private WeakReference<ImageView> imageView;
    private WeakReference<Activity> activityRef;
    private long mediaId;
    private int mediaType;
    /**
     * Set during the background step and read in onPostExecute; it stays 0 for videos.
     */
    private int rotation = 0;

    public ThumbnailLoadTask( ImageView imageView, Fragment fragment, long mediaId, int mediaType )
    {
        this.imageView = new WeakReference<>( imageView );
        // If the fragment is not attached at construction, this holds null and no thumbnail is
        // loaded.
        this.activityRef = new WeakReference<>( fragment.getActivity() );
        this.mediaId = mediaId;
        this.mediaType = mediaType;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    protected Bitmap doInBackground( Object[] params )
    {
        return generateThumbnail( java.util.Arrays.copyOf( params, params.length, String[].class ) );
    }

    protected Bitmap generateThumbnail( String... params )
    {
        Bitmap thumbnail = null;
        // With no path given, null is returned and applyThumbnail draws nothing.
        if ( params.length != 0 )
        {
            Activity activity = activityRef.get();
            if ( activity != null )
            {
                // Any other mediaType produces no thumbnail.
                if ( mediaType == 0 )
                {
                    rotation = StringUtils.getImageRotation( params[0] );
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail( activity.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null );
                }
                else if ( mediaType == 1 )
                {
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail( activity.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null );
                }
            }
        }
        return thumbnail;
    }

    @Override
    protected void onPostExecute( Object result )
    {
        applyThumbnail( ( Bitmap ) result );
    }

    protected void applyThumbnail( Bitmap result )
    {
        ImageView view = imageView.get();
        if ( view != null && ( result != null && !isCancelled() ) )
        {
            if ( mediaType == 0 )
            {
                view.setScaleType( ImageView.ScaleType.CENTER_CROP );
                view.setRotation( rotation );
                view.setImageBitmap( result );
            }
            else if ( mediaType == 1 )
            {
                view.setScaleType( ImageView.ScaleType.CENTER_CROP );
                view.setImageBitmap( result );
            }
        }
    }
}
