/*
 * Binds an image or sticker message in a live chat list. It sizes a frame to the first asset's
 * aspect ratio, then after a short delay loads the asset best suited to half the screen width. Gif
 * or webp URLs go through an animated Fresco controller and all other URLs through the image
 * loader. It also fills in other-user info when enabled, sends a cell-load tracking ping, and
 * shows a VIP gradient label for VIP items viewed by VIP users. A per-holder Handler, cleared on
 * each bind, ensures a recycled row runs only the load for its latest content.
 */
package com.daltaro.adapters.viewholders.livechat;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.adapters.forumadapter.ParentIdHolder;
import com.daltaro.vip.VipGate;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;

import java.util.List;

public class ChatImageViewHolder extends ChatViewHolder {


    private SimpleDraweeView gifImageView;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    /**
     * Posted work runs on the looper of the thread that created the holder.
     */
    private final Handler loadHandler = new Handler();

    public ChatImageViewHolder(View itemView, boolean showOtherUserInfo, ContentItemPresenter chatViewHolderPresenter) {
        super(itemView);

        aspectRatioFrameLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_container);
        gifImageView = (SimpleDraweeView) itemView.findViewById(R.id.image_container);
        gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.chatViewHolderPresenter = chatViewHolderPresenter;
        if (showOtherUserInfo) {
            otherUserInfoDelegate = new OtherUserInfoDelegate(itemView);
        }

    }

    @Override
    public void setContent(ForumChat forumChat) {
        // This holder handles only ViewedContent, so binding a ForumChat to it throws.
        throw new UnsupportedOperationException("ForumChat images are unsupported.");
    }

    @Override
    public void setContent(final ViewedContent viewedContent) {
        super.setContent(viewedContent);

        // Assigned after the superclass call, so this value is the one left in place for long
        // presses.
        longClickView = gifImageView;
        if (otherUserInfoDelegate != null) {
            otherUserInfoDelegate.setOtherUserInfo(viewedContent, chatViewHolderPresenter);
        }
        tracking = viewedContent.getContent().getTracking();
        if (tracking != null) {
            // The cell-load ping carries the current parent id from ParentIdHolder and is sent
            // only when the content has tracking.
            Requests.sendTrackingPingWithParentId(tracking.getCellLoad(), ParentIdHolder.get());
        }
        List<Asset> assets = FestivalComponentFacade.getAssets(viewedContent);
        // Clearing queued work first stops a delayed load from an earlier bind of this recycled
        // row from running with stale content. Clearing the click listener keeps rows without
        // assets, and sticker rows, from being tapped.
        loadHandler.removeCallbacksAndMessages(null);
        gifImageView.setOnClickListener(null);

        if (StringUtils.isEmpty(assets)) {
            gifImageView.setImageResource(R.drawable.image_unavailable);
        } else {
            Asset asset = assets.get(0);

            // The width is cast to float before dividing, so for example 1920 by 1080 gives about
            // 1.78 rather than 1. getAspectRatioForValue then turns that into an integer pair,
            // whose quotient becomes the frame's ratio.
            int[] ratioArray = DisplayUtils.getAspectRatioForValue((float) asset.getWidth() / asset.getHeight());
            float ratio = (float) ratioArray[0] / ratioArray[1];
            aspectRatioFrameLayout.setAspectRatio(ratio);
            // The frame and its first child are re-laid out and redrawn so the recycled frame
            // picks up the new ratio.
            aspectRatioFrameLayout.requestLayout();
            aspectRatioFrameLayout.invalidate();
            aspectRatioFrameLayout.getChildAt(0).invalidate();

            // Sticker items (the type is compared ignoring case) get no tap handler, so they
            // cannot be opened.
            if(!"sticker".equalsIgnoreCase(viewedContent.getContent().getType()))
            {
                gifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatViewHolderPresenter.openContent(viewedContent);
                    }
                });
            }

            // Load the image shortly after the layout has been updated
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target width is half the screen width, not the frame's measured size,
                    // and the asset list is fetched again here rather than reusing the list
                    // checked above.
                    int width = DisplayUtils.percentOfScreenWidth(0.5);
                    gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Asset asset = DisplayUtils.selectAssetForWidth(width, FestivalComponentFacade.getAssets(viewedContent));
                    if (asset == null) {
                        gifImageView.setImageResource(R.drawable.image_unavailable);
                    } else {
                        // Apply Gradient VIP Label if needed.
                        boolean isVip = viewedContent.isVip();
                        if (isVip && VipGate.isVipUser()) {
                            gradientLabelContainer.setVisibility(View.VISIBLE);
                            int gradientStartResId = R.color.vip_gradient_start;
                            int gradientEndResId = R.color.vip_gradient_end;
                            // A new gradient is built on every load and set as the background of
                            // the gradient view.
                            GradientDrawable drawable = DisplayUtils.createVerticalGradient(itemView.getContext(), gradientStartResId, gradientEndResId);
                            gradientView.setBackground(drawable);
                        } else {
                            gradientLabelContainer.setVisibility(View.GONE);
                        }
                        gradientLabelContainer.invalidate();

                        String imageUrl = asset.getImageUrl();
                        // The suffix check is case-sensitive and covers the whole URL, so only
                        // URLs ending exactly in gif or webp use Fresco with auto-playing
                        // animation. Any other URL, including an empty one or one with a query
                        // after the extension, goes to ImageLoader.
                        if (!StringUtils.isEmpty(imageUrl) && (imageUrl.endsWith("gif") || imageUrl.endsWith("webp"))) {
                            Uri uri = Uri.parse(imageUrl);
                            AbstractDraweeController abstractDraweeController = Fresco.newDraweeControllerBuilder()
                                    .setUri(uri).setAutoPlayAnimations(true).build();
                            gifImageView.setController(abstractDraweeController);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, gifImageView);
                        }
                    }
                }
            }, 50);
        }
    }
}
