/*
 * Shows a text post on the stage over a background image. load builds the text layout, styles the
 * caption with the font and colour of the screen's text post, turns hashtags and mentions into
 * links and asks the controller for the background image. onShow fires only in showImage, so the
 * stage counts as shown once a background bitmap arrives rather than when load finishes. Pause,
 * start, resume and seek do nothing, and the reported position is always zero.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Screen;
import com.daltaro.model.TextPostScreen;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.StageController;
import com.daltaro.utils.HashtagMentionLinker;
import com.daltaro.utils.PlaybackTimer;

public class StageTextDisplay implements StageDisplay
{
    private ViewGroup container;
    private Activity activity;
    private StageController controller;
    private ImageView backgroundView;
    private Screen.StageScreen stageScreen;

    public StageTextDisplay(ViewGroup container,
                            Activity activity,
                            Screen.StageScreen stageScreen,
                            StageController controller)
    {
        this.container = container;
        this.activity = activity;
        this.stageScreen = stageScreen;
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
        // Each load adds another text layout to the container; clear is the only place they are
        // removed.
        FrameLayout stageTextLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.stage_text_layout, container,
                false);
        container.addView(stageTextLayout);
        TextView stageTextView = (TextView) stageTextLayout.findViewById(R.id.stage_text_view);
        TextPostScreen textPostScreen = stageScreen.getTextPost();
        // Styling comes from the StageScreen given to the constructor, not from the media, so
        // every post shown by one display shares the same font and colour.
        UIFactory.applyTextStyle(stageTextView, textPostScreen.getFontTextPost(), textPostScreen.getColorTextPost());
        // backgroundView must be set before showImage runs, since showImage writes into it.
        backgroundView = (ImageView) stageTextLayout.findViewById(R.id.stage_text_view_background);

        // The background URL comes from the screen's text post, so the media item's own URL is not
        // used here.
        controller.loadImage(textPostScreen.getStageBackgroundImage());
        stageTextView.setText(media.getCaptionText());
        // Runs after setText, so linking applies to the caption just set, using the media's user
        // tags and the screen's link colour.
        HashtagMentionLinker.linkify(stageTextView, media.getUserTags(), textPostScreen.getColorLink());
        stageTextLayout.requestLayout();
    }

    @Override
    public void showImage(Bitmap bitmap)
    {
        backgroundView.setImageBitmap(bitmap);
        // Visibility is reported only after the bitmap is in place, which ties onShow to the
        // background image arriving.
        controller.getVisibilityCallback().onShow();
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void start()
    {

    }

    @Override
    public void resume()
    {
        
    }

    @Override
    public void seekTo(long playbackPosition)
    {

    }

    @Override
    public void reportPosition()
    {
        // Text has no playback position, so PlaybackTimer is set to zero.
        PlaybackTimer.getInstance().setPosition(0L);
    }
}
