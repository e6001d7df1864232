/*
 * Shows a still image on the stage. load inflates the image layout into the container, keeps its
 * ImageView and asks the StageController to fetch the media URL; showImage then puts a bitmap into
 * that view. Playback calls only change visibility, seeking does nothing and the reported position
 * is always zero.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.StageController;
import com.daltaro.utils.PlaybackTimer;

public class StageImageDisplay implements StageDisplay
{
    private ViewGroup container;
    private Activity activity;
    private StageController controller;
    private ImageView imageView;

    public StageImageDisplay(ViewGroup container,
                             Activity activity, StageController controller)
    {
        this.container = container;
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void clear()
    {
        container.removeAllViews();
        container.requestLayout();
    }

    @Override
    public void load(StageMedia media)
    {
        // Inflated with attachToRoot false and added on the next line, so each load adds one more
        // layout until clear empties the container.
        RelativeLayout stageImageLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.stage_image_layout, container,
                false);
        container.addView(stageImageLayout);
        imageView = (ImageView) stageImageLayout.findViewById(R.id.stage_imageview);
        // Runs after the layout is attached, so imageView is already set when the image request
        // starts.
        loadMedia(media);
        stageImageLayout.requestLayout();
    }

    @Override
    public void pause()
    {
        // Hides the image. resume shows it again; start leaves visibility as it is.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void start()
    {

    }

    @Override
    public void resume()
    {
        if(imageView != null)
        {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void seekTo(long playbackPosition)
    {

    }

    @Override
    public void reportPosition()
    {
        // A still image has no timeline, so the shared PlaybackTimer is set to zero.
        PlaybackTimer.getInstance().setPosition(0L);
    }

    @Override
    public void showImage(Bitmap bitmap)
    {
        // Needs load to have run first, since imageView is only assigned there.
        imageView.setImageBitmap(bitmap);
    }

    void loadMedia(StageMedia media)
    {
        if(!StringUtils.isEmpty(media.getUrl()))
        {
            controller.loadImage(media.getUrl());
        }
        controller.getVisibilityCallback().onShow();
    }
}
