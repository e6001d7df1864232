/*
 * Shows a still image on the stage. load inflates the image layout, keeps its ImageView and starts
 * fetching the media URL through the StageController, and showImage fills that view. pause and
 * resume change only the view's visibility, start and seekTo do nothing, and the reported position
 * is always zero. clear empties the whole container, not just this display's layout.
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

public class StageImageDisplayFinal implements StageDisplay
{
    private final ViewGroup container;
    private final Activity activity;
    private StageController controller;
    private ImageView imageView;

    public StageImageDisplayFinal(ViewGroup container,
                                  Activity activity,
                                  StageController controller)
    {
        this.container = container;
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void load(StageMedia media)
    {
        // attachToRoot is false so the container supplies the layout params while addView controls
        // attachment; repeated loads stack layouts until clear.
        RelativeLayout stageImageLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.stage_image_layout, container,
                false);
        container.addView(stageImageLayout);
        imageView = (ImageView) stageImageLayout.findViewById(R.id.stage_imageview);
        loadMedia(media);
        stageImageLayout.requestLayout();
    }

    @Override
    public void pause()
    {
        // imageView is set only in load, so load must come before pause or showImage.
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
        // Nothing plays over time here, so PlaybackTimer is reset to 0 for whoever reads it next.
        PlaybackTimer.getInstance().setPosition(0L);
    }

    @Override
    public void showImage(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    void loadMedia(StageMedia media)
    {
        // With no URL no image is requested, yet onShow still fires so the stage proceeds.
        if(!StringUtils.isEmpty(media.getUrl()))
        {
            controller.loadImage(media.getUrl());
        }
        // Called after the URL check, so it fires even when no image request was made.
        controller.getVisibilityCallback().onShow();
    }

    @Override
    public void clear()
    {
        // removeAllViews drops every child of the container, including views other displays added
        // there.
        container.removeAllViews();
        container.requestLayout();
    }
}
