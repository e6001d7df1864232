/*
 * Feeds a RecyclerView grid of picture thumbnails in rows of up to three. Each GalleryImageData
 * holds the paths and ids for one row. onBindViewHolder hands them to a GalleryImageHolder, which
 * clears its three slots and starts a ThumbnailLoadTask for each slot that has a path. Tapping a
 * filled slot passes its file to GalleryFragment.onImageSelected.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.utils.ThumbnailLoadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.GalleryImageHolder> {

    private boolean           mDataValid;
    private GalleryFragment   mFrag;
    private ArrayList<GalleryImageData> mList;

    public GalleryImageAdapter(GalleryFragment f, ArrayList<GalleryImageData> list) {
        mFrag = f;
        mList = list;
        // A null list leaves the adapter with no items and makes any bind attempt throw.
        mDataValid = mList != null;
    }

    @Override
    public GalleryImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_gallery_image, viewGroup, false);
        return new GalleryImageHolder(v);
    }

    @Override
    public void onBindViewHolder(GalleryImageHolder viewHolder, int i) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (i >= mList.size()) {
            throw new IllegalStateException("couldn't move cursor to position " + i);
        }
        GalleryImageData data = mList.get(i);
        viewHolder.bindData(mFrag, data.paths, data.ids);
    }

    @Override
    public int getItemCount() {
        if (mList == null) return 0;
        return mList.size();
    }

    /**
     * paths and ids are parallel arrays: ids[i] is read for every slot i that has a non-empty
     * path, so ids must be at least that long.
     */
    public static class GalleryImageData {
        public String[] paths;
        public long[] ids;
        public GalleryImageData(String[] p, long[] i) {
            paths = p;
            ids = i;
        }
    }

    public static class GalleryImageHolder extends RecyclerView.ViewHolder {
        private final View mGalleryImageView;
        private ImageView[]                 mImages;
        private ThumbnailLoadTask[]         mTasks;
        /**
         * Held weakly, so the holder's reference alone does not keep the fragment reachable; taps
         * are dropped once it is gone.
         */
        private WeakReference<GalleryFragment>     mFrag;
        private String[]                    mPaths;
        private long[]                      mIds;

        public GalleryImageHolder(View iv) {
            super(iv);
            mGalleryImageView = iv;

            mTasks = new ThumbnailLoadTask[3];
            mImages = new ImageView[3];

            mImages[0] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_1);
            mImages[1] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_2);
            mImages[2] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_3);

            mImages[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GalleryFragment f = mFrag.get();
                    if (f == null)
                        return;
                    // These checks mirror the skip rule in bindData, so blank slots ignore taps;
                    // for example, with two paths the third slot does nothing.
                    if (mPaths.length > 0
                            && mPaths[0] != null && !mPaths[0].isEmpty()) {
                        f.onImageSelected(new File(mPaths[0]));
                    }
                }
            });
            mImages[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GalleryFragment f = mFrag.get();
                    if (f == null)
                        return;
                    if (mPaths.length > 1
                            && mPaths[1] != null && !mPaths[1].isEmpty()) {
                        f.onImageSelected(new File(mPaths[1]));
                    }
                }
            });
            mImages[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GalleryFragment f = mFrag.get();
                    if (f == null)
                        return;
                    if (mPaths.length > 2
                            && mPaths[2] != null && !mPaths[2].isEmpty()) {
                        f.onImageSelected(new File(mPaths[2]));
                    }
                }
            });
        }

        public void bindData(GalleryFragment frag, String[] paths, long[] ids) {

            // The fragment is set again on each bind because holders are reused across rows.
            mFrag = new WeakReference<>(frag);
            // Clearing image, frame and rotation first keeps a recycled holder from showing the
            // previous row's picture in slots this row leaves empty.
            mImages[0].setImageDrawable(null);
            mImages[1].setImageDrawable(null);
            mImages[2].setImageDrawable(null);
            mImages[0].setBackground(null);
            mImages[1].setBackground(null);
            mImages[2].setBackground(null);
            mImages[0].setRotation(0);
            mImages[1].setRotation(0);
            mImages[2].setRotation(0);
            mPaths = paths;
            mIds = ids;

            for (int i = 0; i < 3; i++) {
                // The load started for the previous row in this slot is cancelled before the slot
                // is reused.
                if (mTasks[i] != null) mTasks[i].cancel(true);

                // Slots past the end of paths, or with a null or empty path, stay blank with no
                // frame; for example, paths of length 1 fills only slot 0.
                if (i >= mPaths.length || mPaths[i] == null || mPaths[i].isEmpty())
                    continue;

                // The stroke frame is drawn only on slots that have a picture.
                mImages[i].setBackgroundResource(R.drawable.rect_stroke);
                // task type 0: image thumbnail
                mTasks[i] = new ThumbnailLoadTask(mImages[i],
                        frag,
                        mIds[i],
                        0);
                mTasks[i].execute(mPaths[i]);
            }
        }
    }

}
