/*
 * Shows the player's video on a TextureView and shapes it with matrix transforms. setView
 * registers a SurfaceListener. When the texture becomes available, the listener wraps it in a
 * Surface, hands it to the player with play-when-ready off and asks the PlayerCallback to prepare,
 * calling handleVideoError if that fails. Size changes recompute the scale through
 * updateTransform, and destruction stops playback and frees the Surface through release.
 * createView sets callback, view, listener and auto-play in one step.
 */
package com.daltaro.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.support.v4.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.daltaro.StringUtils;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;

import java.lang.ref.WeakReference;

public class TextureVideoView extends BaseVideoPlayer
{
    /**
     * Same object as the base view field, kept typed as a TextureView so transforms can be
     * applied.
     */
    private TextureView textureView;
    private final SurfaceListener surfaceListener;
    private String scaleType;
    /**
     * Created each time a texture becomes available and owned here until release frees it.
     */
    private Surface surface;

    public TextureVideoView(final Context context)
    {
        super(context);
        this.surfaceListener = new SurfaceListener(this);
    }

    @Override
    public void setView(final View view)
    {
        super.setView(view);
        // The view must be a TextureView; any other type fails this cast after the base field has
        // already been set.
        this.textureView = (TextureView) view;
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public View getView()
    {
        return textureView;
    }

    public void setScaleType(final String scaleType)
    {
        this.scaleType = scaleType;
    }

    /**
     * Frees only this view's Surface and clears the field, so repeated calls do nothing.
     */
    @Override
    public void release()
    {
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
    }

    /**
     * Returns per-axis scale factors relative to the current size, where 1 leaves an axis
     * unchanged; a portrait video on a portrait screen is first enlarged to the screen height.
     * Example: current size 1080x1920 and a 1920x1080 video reach the last branch, giving scaleX
     * (1920/1080)/(1080/1920), about 3.16, and scaleY 1.
     */
    private Pair<Float, Float> computeScale(float currentWidth, float currentHeight,
                                         float videoWidth, float videoHeight)
    {
        float scaleX = 1, scaleY = 1;

        if (currentWidth < currentHeight && videoWidth < videoHeight)
        {
            float heightRatio = currentHeight / videoHeight;
            videoWidth *= heightRatio;
            videoHeight *= heightRatio;
        }

        if (videoWidth > currentWidth && videoHeight > currentHeight)
        {
            scaleX = videoWidth / currentWidth;
            scaleY = videoHeight / currentHeight;
        }
        else if (videoWidth < currentWidth && videoHeight < currentHeight)
        {
                            /* Scale up the original video since it's smaller
                               than the screen size */
            scaleY = currentWidth / videoWidth;
            scaleX = currentHeight / videoHeight;
        }
        else if (currentWidth > videoWidth)
        {
            scaleY = (currentWidth / videoWidth) / (currentHeight / videoHeight);
        }
        else if (currentHeight > videoHeight)
        {
            scaleX = (currentHeight / videoHeight) / (currentWidth / videoWidth);
        }
        return new Pair<>(scaleX, scaleY);
    }

    /**
     * Does nothing until setScaleType is called. width and height are compared, as video
     * dimensions, with the default display's size, and the surface-size callback passes the new
     * surface size here. The pivot sets which point stays fixed while scaling: top keeps the
     * top-left corner, bottom the bottom-right, and center_crop or any other value the centre.
     */
    public void updateTransform(final float width, final float height)
    {
        //Use the calculated current and video dimensions to get the scale
        if (scaleType != null)
        {
            int pivotPointX = 0, pivotPointY;
            Point size = showControls();
            float currentWidth = size.x;
            float currentHeight = size.y;

            Pair<Float, Float> scales = computeScale(currentWidth, currentHeight, width, height);
            float scaleX = scales.first;
            float scaleY = scales.second;

            switch (scaleType)
            {
                case "top":
                    pivotPointY = 0;
                    break;
                case "bottom":
                    pivotPointX = (int) currentWidth;
                    pivotPointY = (int) currentHeight;
                    break;
                case "center_crop":
                    pivotPointX = (int) (currentWidth / 2.0f);
                    pivotPointY = (int) (currentHeight / 2.0f);
                    break;
                default:
                    pivotPointX = (int) (currentWidth / 2.0f);
                    pivotPointY = (int) (currentHeight / 2.0f);
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
            textureView.setTransform(matrix);
        }
    }

    /**
     * Letterboxes the video inside the view: the limiting side fills the view and the other is
     * centred. Example: a 1080x1920 view and a 1920x1080 video give aspect 0.5625, new size
     * 1080x607 and offsets 0 and 656. setScale replaces the matrix read back by getTransform, so
     * earlier transforms are dropped.
     */
    public void fitToAspectRatio(final int videoWidth, final int videoHeight)
    {
        final int viewWidth = textureView.getWidth();
        final int viewHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio))
        {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        }
        else
        {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xOffset = (viewWidth - newWidth) / 2;
        int yOffset = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xOffset, yOffset);
        textureView.setTransform(txform);
    }

    /**
     * Returns the default display's size in pixels, used as the current size in updateTransform.
     */
    private Point showControls()
    {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * The callback and auto-play are set together with the view, so the first
     * onSurfaceTextureAvailable can already prepare the player.
     */
    public static TextureVideoView createView(final Activity activity, final BaseVideoPlayer.PlayerCallback callback,
                                              final TextureView textureView,
                                              final ExoPlayerWrapper.ExoPlayerListener exoPlayerListener)
    {
        TextureVideoView player = new TextureVideoView(activity);
        player.setCallback(callback);
        player.setView(textureView);
        player.setListener(exoPlayerListener);
        player.setAutoPlay(true);
        return player;
    }

    /**
     * Landscape sources wider than 4:3 (height/width below 0.75) take the full screen width:
     * 1920x1080 on a 1080-wide screen gives 1080x607. Otherwise factor becomes the height and the
     * width follows: 640x480 with factor 400 gives 533x400. The view must already have layout
     * params.
     */
    public static void resizeView(final Activity activity, final TextureVideoView player, final int width, final int height, final double factor)
    {
        Point size = StringUtils.getScreenSize(activity);
        float ratio = (float) height / width;

        int newWidth;
        int newHeight;

        if (width > height && ratio < 0.75)
        {
            newWidth = size.x;
            newHeight = (int) (newWidth * ratio);
        }
        else
        {
            newWidth = (int) (factor / ratio);
            newHeight = (int) factor;
        }

        View view = player.getView();
        view.getLayoutParams().height = newHeight;
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    /**
     * The owner is held weakly, so the TextureView keeping this listener does not keep the player
     * alive.
     */
    private static class SurfaceListener implements TextureView.SurfaceTextureListener
    {
        private WeakReference<TextureVideoView> ownerRef;

        private SurfaceListener(TextureVideoView owner)
        {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height)
        {
            TextureVideoView outer = ownerRef.get();
            if (outer != null)
            {
                outer.setPlayWhenReady(false);
                // The Surface is stored on the owner so release can free it when the texture is
                // destroyed.
                outer.surface = new Surface(surfaceTexture);
                outer.setSurface(outer.surface);

                // A false result from preparePlayer is reported through handleVideoError; without
                // a callback nothing is prepared here.
                if (outer.callback != null && !outer.callback.preparePlayer())
                {
                    outer.callback.handleVideoError();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height)
        {
            TextureVideoView outer = ownerRef.get();
            if (outer != null)
            {
                // The new surface size, not the video size, is passed to updateTransform.
                outer.updateTransform(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture)
        {
            TextureVideoView outer = ownerRef.get();
            if (outer == null)
            {
                // Returning true even after the owner is gone still lets the view release the
                // SurfaceTexture.
                return true;
            }

            // Playback is stopped before release() frees the Surface. Returning true lets the
            // view release the SurfaceTexture.
            outer.stop();
            outer.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
        {
            // nothing to do
        }
    }
}
