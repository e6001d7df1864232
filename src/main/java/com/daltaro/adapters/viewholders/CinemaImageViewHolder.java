/*
 * Builds the image variant of a cinema feed item by inflating an image layout into the inherited
 * media container, then finding the sharp image, blurred image, caption and interceptor views and
 * setting their stacking order. renderImageContent sizes the layout through the presenter helper,
 * uses the value it returns to pick an asset, and loads that asset's URL into both the sharp and
 * blurred views. setAspectRatio makes the container a square and gives the image view an explicit
 * size with centred, aspect-preserving scaling.
 */
package com.daltaro.adapters.viewholders;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.viewholders.presenter.CinemaViewHolderPresenter;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;

public class CinemaImageViewHolder extends CinemaViewHolder
{
    private SimpleDraweeView imageView;

    /**
     * Multiplier for the converted padding before it is handed to the aspect-ratio calculation.
     */
    private static final int ABOVE_AND_BELOW = 2;

    /**
     * Creates a new viewholder for images.
     */
    public CinemaImageViewHolder(View view, Screen.CinemaScreen screenSettings, CinemaFeedPresenter cinemaFeedPresenter)
    {
        super(view, screenSettings, cinemaFeedPresenter);

        cinemaViewHolderPresenter = new CinemaViewHolderPresenter(this);

        // Inflated against mediaContainer so the include gets matching layout params, then added
        // by hand because attachToRoot is false.
        View imageLayout = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.include_cinema_image, mediaContainer, false);
        mediaContainer.addView(imageLayout);

        // These lookups search the whole item, so they must come after addView; before it the
        // included views are not descendants of view.
        imageView = (SimpleDraweeView) view.findViewById(R.id.imageview);
        blurImageView = (SimpleDraweeView) view.findViewById(R.id.blur_imageview);
        captionView = (TextView) view.findViewById(R.id.caption);
        interceptorView = view.findViewById(R.id.interceptor);

        UIFactory.applyCaptionStyle(captionView, screenSettings.getFontCaption(), screenSettings.getColorCaptionText());

        // Each bringToFront moves a view to the top of its parent's children, so the last call
        // wins and focusMask ends up over everything, followed by interceptor, caption, blur and
        // image.
        imageView.bringToFront();
        blurImageView.bringToFront();
        captionView.bringToFront();
        interceptorView.bringToFront();
        focusMask.bringToFront();

        setNotFocused();
    }

    /**
     * Images can always be paused, unlike video, which can only be paused once playback has
     * started.
     */
    @Override
    protected boolean canContentBePaused()
    {
        return true;
    }

    @Override
    public void renderImageContent(Content imageContent)
    {
        // Converts density-independent pixels to pixels; for example, 50 dip at density 2.0 gives
        // 100f, cast to 100, and ABOVE_AND_BELOW makes it 200.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FIFTY_DP, itemView.getResources().getDisplayMetrics());
        int paddingPx = (int) padding;

        // The value returned by the aspect-ratio calculation is the width used to choose among the
        // content's assets.
        Asset asset = DisplayUtils.selectAssetForWidth(
                CinemaViewHolderPresenter.calculateAndSetAspectRatio(imageContent, paddingPx * ABOVE_AND_BELOW, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                FestivalComponentFacade.getAssets(imageContent));

        String url = asset.getImageUrl();

        // With an empty URL, neither view is given a new image.
        if (!StringUtils.isEmpty(url))
        {
            setFrescoImageView(url, imageView);
            // The same URL feeds the blurred background.
            setFrescoBlurImageView(url, blurImageView);
        }
    }

    @Override
    public void setAspectRatio(int imageWidth, int imageHeight, int containerWidth, int vipImageContainerHeight)
    {
        // The container is square with side containerWidth, so a width of 1080 gives 1080 by 1080.
        RelativeLayout.LayoutParams cinemaSpecificMediaContainerParams
                = new RelativeLayout.LayoutParams(containerWidth, containerWidth);

        mediaContainer.setLayoutParams(cinemaSpecificMediaContainerParams);


        // The cast requires the image view's parent in the included layout to be a RelativeLayout.
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        imageViewParams.height = imageHeight;
        imageViewParams.width = imageWidth;
        imageView.setLayoutParams(imageViewParams);

        // Scales the image to fit inside the given bounds, keeping its aspect ratio, and centres
        // it.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean isContentViewHolder()
    {
        return true;
    }
}
