/*
 * Shows a list of stickers, each loaded through Fresco and marked with a badge when it needs a VIP
 * unlock. Tapping a sticker records "sticker" as the chat room tracker's trigger, then hands the
 * sticker to the callback supplied by the sticker tray. The adapter keeps the list it was given
 * and reads it directly for the count and for binding.
 */
package com.daltaro.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.daltaro.UIFactory;
import com.daltaro.presenters.StickerPresenter;
import com.daltaro.fragments.StickerTrayFragment;
import com.daltaro.model.festival.Sticker;
import com.daltaro.utils.ChatRoomTracker;

import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickersViewHolder>
{
    private List<Sticker> stickersList;
    private StickerTrayFragment.StickerClickCallback stickerClickCallback;

    public StickersAdapter(List<Sticker> stickers, StickerTrayFragment.StickerClickCallback callback)
    {
        stickerClickCallback = callback;
        stickersList = stickers;
    }

    @Override
    public StickersViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        return new StickersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickersViewHolder holder, int position)
    {
        final Sticker sticker = stickersList.get(position);

        // FULL_FETCH as the lowest permitted level lets the request go to the network when the
        // image is not cached. ResizeOptions decode it at UIFactory.stickerSize on both sides
        // instead of at full size.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(sticker.getUrl()))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setResizeOptions(new ResizeOptions(UIFactory.stickerSize, UIFactory.stickerSize))
                .build();
        // Passing the holder's old controller lets Fresco reuse it on a recycled view, and
        // auto-play starts animated stickers once they load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.stickerView.getController())
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .build();
        holder.stickerView.setController(controller);

        boolean requiresVipUnlock = StickerPresenter.requiresVipUnlock(sticker);
        // Set in both cases because the holder may be recycled from a row that showed a VIP
        // sticker.
        holder.vipBadgeView.setVisibility(requiresVipUnlock ? View.VISIBLE : View.GONE);

        // A new listener on each bind captures this position's sticker, so a recycled view never
        // reports the sticker it showed before.
        holder.stickerView.setOnClickListener(new StickerClickListener(sticker, stickerClickCallback));
    }

    @Override
    public int getItemCount()
    {
        return stickersList.size();
    }

    private static class StickerClickListener implements View.OnClickListener
    {
        private StickerTrayFragment.StickerClickCallback clickCallback;
        private Sticker sticker;

        private StickerClickListener(Sticker sticker, StickerTrayFragment.StickerClickCallback callback)
        {
            this.sticker = sticker;
            clickCallback = callback;
        }

        @Override
        public void onClick(View v)
        {
            // The trigger is set before the callback runs, so it is already in place for whatever
            // the selection does.
            ChatRoomTracker.getInstance().setTrigger("sticker");
            clickCallback.onStickerSelected(sticker);
        }
    }

    public static class StickersViewHolder extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView stickerView;
        private ImageView vipBadgeView;

        private StickersViewHolder(View itemView)
        {
            super(itemView);

            stickerView = (SimpleDraweeView) itemView.findViewById(R.id.sticker_view);
            vipBadgeView = (ImageView) itemView.findViewById(R.id.vip_badge);
        }
    }
}
