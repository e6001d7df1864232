/*
 * Shows image search results as thumbnails, each a square a quarter of the display width, with an
 * overlay layered over it. The adapter keeps the caller's list by reference, so append adds to
 * that same list. Each holder keeps a reference to its adapter so that a tap on its image reaches
 * the listener registered with setOnItemClickListener. That listener receives the result's
 * BackendImage and the holder itself, and can then call setProgress to show the spinner and
 * overlay on that holder.
 */
package com.daltaro.adapters;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.UIFactory;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.BackendImage;

import java.util.List;

public class ImageSearchAdapter extends RecyclerView.Adapter<ImageSearchAdapter.BackEndImageRenderer> {

    private OnItemClickListener mOnItemClickListener;
    private List<BackendImage> mImageList;
    private BaseActivity mPage;

    public ImageSearchAdapter(List<BackendImage> imageList, BaseActivity page) {
        // Stored by reference, not copied, so the caller and append share one list.
        mImageList = imageList;
        mPage = page;
    }

    /**
     * Interface for callbacks when an item has been selected.
     */
    public interface OnItemClickListener {
        /** Called when an item in the {@link RecyclerView} is selected */
        void onItemClicked(BackendImage backEndImage, BackEndImageRenderer view);
    }

    /**
     * Register a callback to be invoked when an item in this RecyclerView has been clicked.
     *
     * @param listener The callback that will run
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    public void append(List<BackendImage> imageList) {
        mImageList.addAll(imageList);
    }

    @Override
    public BackEndImageRenderer onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_image_search_element, parent, false);

        // Passing the adapter lets the holder read the click listener that is set on the adapter
        // at click time.
        return new BackEndImageRenderer(ImageSearchAdapter.this, view);
    }

    @Override
    public void onBindViewHolder(BackEndImageRenderer holder, int position) {
        ImageView mImageView = holder.mImageView;
        ImageView mOverlay = holder.mOverlay;

        holder.mBackEndImage = mImageList.get(position);

        Display display = mPage.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Named a height, but this is a quarter of the display width, used as both sides of the
        // square; e.g. a 1080-px-wide display gives 270x270 thumbnails.
        int screenHeight = size.x / 4;
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenHeight));

        mImageView.setPadding(UIFactory.imagePadding, UIFactory.imagePadding, UIFactory.imagePadding, UIFactory.imagePadding);

        // The overlay gets the same size and padding as the image, so it sits exactly over the
        // thumbnail.
        mOverlay.setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenHeight));
        mOverlay.setPadding(UIFactory.imagePadding, UIFactory.imagePadding, UIFactory.imagePadding, UIFactory.imagePadding);
        mOverlay.setBackgroundColor(UIFactory.overlayColor);

        // mBackEndImage was set just above, so both the image and later clicks refer to the result
        // at this position.
        ImageLoader.getInstance().displayImage(holder.mBackEndImage.getThumbnail(), holder.mImageView);
    }

    /**
     * A {@link RecyclerView.ViewHolder} rendering a single search result image.
     */
    public static class BackEndImageRenderer extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public ProgressBar mProgressBar;
        public BackendImage mBackEndImage;
        private ImageSearchAdapter mAdapter;
        public ImageView mOverlay;

        public BackEndImageRenderer(ImageSearchAdapter adapter, View view) {
            super(view);
            mAdapter = adapter;
            mImageView = (ImageView) view.findViewById(R.id.image);
            mOverlay = (ImageView) view.findViewById(R.id.overlay);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            // Only taps on the image are handled; the overlay and spinner get no listener.
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Precondition: a listener must be registered on the adapter before the first tap, or
            // this call throws.
            mAdapter.mOnItemClickListener.onItemClicked(mBackEndImage, this);
        }

        /**
         * The spinner and overlay are always shown or hidden together.
         */
        public void setProgress(boolean loading) {
            if (loading) {
                mProgressBar.setVisibility(View.VISIBLE);
                mOverlay.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                mOverlay.setVisibility(View.GONE);
            }
        }
    }
}
