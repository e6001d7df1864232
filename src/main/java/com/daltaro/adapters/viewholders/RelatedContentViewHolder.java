/*
 * Binds one related-content item to a row with a thumbnail, an optional VIP gradient label and a
 * play icon, and reports taps to the listener given at construction. The constructor looks up the
 * views and builds one vertical gradient that all instances share through a static field.
 * initialize must run before getTracking or a click, because both read the stored content
 * reference. Each bind refreshes the image, overlay, icon and listener, since recycled holders
 * keep whatever the previous item set.
 */
package com.daltaro.adapters.viewholders;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.vip.VipGate;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.presenters.ProfilePresenter;

import java.util.List;

public class RelatedContentViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private ImageView gradientView;
    private View gradientLabelContainer;
    private ImageView playIcon;
    private ContentReference contentReference;
    private OnThumbNailClickListener onThumbNailClickListener;
    /**
     * Built from the first holder's context and then reused by every later holder, so the color
     * resources are resolved only once.
     */
    private static GradientDrawable gradient;

    /**
     * Reads the reference stored by initialize, so calling it before the first initialize throws
     * NullPointerException.
     */
    public Tracking getTracking() {
        return contentReference.getTracking();
    }

    public RelatedContentViewHolder(View itemView, OnThumbNailClickListener onThumbNailClick) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.related_content_thumbnail_image);
        playIcon = (ImageView) itemView.findViewById(R.id.play_image_view_holder);
        onThumbNailClickListener = onThumbNailClick;
        gradientView = (ImageView) itemView.findViewById(R.id.gradient);
        gradientLabelContainer = itemView.findViewById(R.id.vip_label_container);
        if (gradient == null) {
            int top = R.color.vip_gradient_start;
            int bottom = R.color.vip_gradient_end;
            gradient = DisplayUtils.createVerticalGradient(itemView.getContext(), top, bottom);
        }
    }

    public void initialize(ContentReference contentReference) {
        this.contentReference = contentReference;

        List<Asset> assets = FestivalComponentFacade.getAssets(contentReference);

        // An item with no assets is reported as an app error that includes its id, and the row
        // shows the placeholder instead of an image.
        if (StringUtils.isEmpty(assets)) {
            ProfilePresenter.sendAppErrorTracking("Missing assets for itemId:" + contentReference.getId());
            thumbnail.setImageResource(R.drawable.image_unavailable);
        } else {
            // itemView.getWidth() is 0 until the row has been laid out, so on a first bind the
            // choice depends on how selectAssetForWidth treats a zero width.
            Asset asset = DisplayUtils.selectAssetForWidth(itemView.getWidth(), assets);
            loadImage(asset);
        }

        // Apply VIP overlay if needed
        setupOverlay();
        // Apply Video icon if needed
        setPlayIconOnVideoContent();

        // The listener reads the contentReference field when tapped, so it reports the item bound
        // most recently.
        itemView.setOnClickListener(new RelatedContentOnClickListener());
    }

    private void loadImage(Asset asset) {
        String imageUrl = asset == null ? null : asset.getImageUrl();
        // With a null asset or an empty URL, the thumbnail shows the unavailable image.
        if (StringUtils.isEmpty(imageUrl)) {
            // Cancelling first stops an earlier load for this recycled view from finishing later
            // and replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(thumbnail);
            thumbnail.setImageResource(R.drawable.image_unavailable);
            return;
        }
        ImageLoader.getInstance().displayImage(imageUrl, thumbnail);
    }

    private void setupOverlay() {
        // The label needs both a VIP item and a VIP user, so VIP items stay unlabeled for other
        // users.
        if (contentReference.isVip() && VipGate.isVipUser()) {
            gradientLabelContainer.setVisibility(View.VISIBLE);
            gradientView.setImageDrawable(gradient);
        } else {
            gradientLabelContainer.setVisibility(View.GONE);
        }
        gradientLabelContainer.invalidate();
    }

    private void setPlayIconOnVideoContent() {
        int visibility = View.GONE;
        // The case-sensitive match means only the exact string "video" shows the icon, and a null
        // type hides it.
        if ("video".equals(contentReference.getType())) {
            visibility = View.VISIBLE;
        }
        playIcon.setVisibility(visibility);
    }

    private class RelatedContentOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onThumbNailClickListener.onThumbNailClicked(contentReference);
        }
    }

    /**
     * Implemented by whoever owns the list, and receives the content reference bound at the moment
     * of the tap.
     */
    public interface OnThumbNailClickListener {

        void onThumbNailClicked(ContentReference content);
    }
}
