/*
 * Feeds a RecyclerView of video entries of two kinds: rows of up to three video thumbnails, and
 * preview items that carry a single File. getItemViewType picks the kind from whether the entry
 * has a file, and onCreateViewHolder inflates the matching layout. The holder records that type so
 * that bindData and the click wiring only touch the views that layout has. Thumbnail rows start
 * one ThumbnailLoadTask per filled slot, and tapping a filled slot passes its file to
 * GalleryFragment.onVideoSelected.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.utils.ThumbnailLoadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryVideoAdapter extends RecyclerView.Adapter<GalleryVideoAdapter.GalleryVideoHolder> {
    /**
     * These two values are the only types getItemViewType returns and onCreateViewHolder inflates.
     */
    public static final int CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL = 0;
    public static final int CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW = 1;

    private boolean           mDataValid;
    private ArrayList<GalleryVideoData> mList;
    private GalleryFragment mFrag;

    public GalleryVideoAdapter(GalleryFragment f, ArrayList<GalleryVideoData> list) {
        mFrag = f;
        mList = list;
        mDataValid = (mList != null);
    }

    @Override
    public GalleryVideoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the two constants.
        GalleryVideoHolder vh = null;

        if (viewType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_gallery_image, viewGroup, false);
            vh = new GalleryVideoHolder(v, viewType);
        }
        else if (viewType == CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_video_preview, viewGroup, false);
            vh = new GalleryVideoHolder(v, viewType);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entry built with GalleryVideoData(File) has a file and is a preview, while
        // one built from paths and ids has a null file and is a thumbnail row.
        return (mList.get(position).file != null) ? CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW :
                CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL;
    }

    @Override
    public void onBindViewHolder(GalleryVideoHolder viewHolder, int i) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (i >= mList.size()) {
            throw new IllegalStateException("position " + i + " is greater than size");
        }
        GalleryVideoData data = mList.get(i);
        // For a preview entry paths and ids are null; this does no harm because bindData reads
        // them only for thumbnail holders.
        viewHolder.bindData(mFrag, data.paths, data.ids, i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Built either as a thumbnail row (paths and ids, parallel arrays with ids[i] read for each
     * filled slot) or as a preview (file only); the fields the other constructor sets stay null.
     */
    public static class GalleryVideoData {
        public String[] paths;
        public long[] ids;
        public File file;
        public GalleryVideoData(String[] p, long[] i) {
            paths = p;
            ids = i;
        }
        public GalleryVideoData(File f) {
            file = f;
        }
    }

    public static class GalleryVideoHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private FrameLayout                 mPreviewLayout;
        private ImageView[]                 mImages;
        private ThumbnailLoadTask[]         mTasks;
        private WeakReference<GalleryFragment>     mFrag;
        private String[]                    mPaths;
        /**
         * Fixed at construction; it decides whether mImages and mTasks or mPreviewLayout are
         * filled, and the others stay null.
         */
        private int                         mType;
        private long[]                      mIds;

        public GalleryVideoHolder(View iv, int type) {
            super(iv);
            mView = iv;
            mType = type;

            if (mType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {
                mTasks = new ThumbnailLoadTask[3];
                mImages = new ImageView[3];

                mImages[0] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_1);
                mImages[1] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_2);
                mImages[2] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_3);

                mImages[0].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        GalleryFragment f = mFrag.get();
                        if (f == null)
                            return;
                        // Taps on slots that bindData left empty are ignored, matching its skip
                        // rule.
                        if (mPaths.length > 0
                                && mPaths[0] != null && !mPaths[0].isEmpty()) {
                            f.onVideoSelected(new File(mPaths[0]));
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
                            f.onVideoSelected(new File(mPaths[1]));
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
                            f.onVideoSelected(new File(mPaths[2]));
                        }
                    }
                });
            }
            else {
                mPreviewLayout = (FrameLayout) mView.findViewById(R.id.adapter_gallery_video_preview_layout);
                // Returning false leaves the touch unconsumed, so the layout's own onTouchEvent
                // still runs.
                mPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

        }

        public void bindData(GalleryFragment frag, String[] paths, long[] ids, int index) {

            // Set again on every bind because holders are reused across entries.
            mFrag = new WeakReference<>(frag);

            // preview holders have no thumbnail views to fill
            if (mType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {

                // CENTER draws the play icon unscaled in the middle of each slot.
                mImages[0].setScaleType(ImageView.ScaleType.CENTER);
                mImages[1].setScaleType(ImageView.ScaleType.CENTER);
                mImages[2].setScaleType(ImageView.ScaleType.CENTER);
                // Clears the pictures left from the previous entry, so empty slots show nothing.
                mImages[0].setImageDrawable(null);
                mImages[1].setImageDrawable(null);
                mImages[2].setImageDrawable(null);

                mPaths = paths;
                mIds = ids;

                for (int i = 0; i < 3; i++) {
                    // The load started for the previous entry in this slot is cancelled before the
                    // slot is reused.
                    if (mTasks[i] != null)
                        mTasks[i].cancel(true);

                    // Example: paths of length 2 fills slots 0 and 1 and leaves slot 2 blank.
                    if (i >= mPaths.length || mPaths[i] == null || mPaths[i].isEmpty())
                        continue;

                    // The play icon is set before the load task starts, so a filled slot shows it
                    // at once.
                    mImages[i].setImageResource(R.drawable.a_play_video_icon);
                    // task type 1: video thumbnail
                    mTasks[i] = new ThumbnailLoadTask(mImages[i],
                            frag,
                            mIds[i],
                            1);
                    mTasks[i].execute(mPaths[i]);
                }
            }
        }
    }
}
