/*
 * Lists the device's media-store images or videos, newest first, in rows of up to three, and
 * passes a tapped file to the host WorkspaceActivity. createView reads the two flags that
 * newInstance stored and opens one tab. Each tab switch runs showImages or showVideos. Each of
 * these queries the store afresh through queryMedia, cuts the results into rows with rowPaths and
 * rowIds, and installs a new adapter. The paths and ids lists are filled in step, so the same
 * index refers to the same item in both.
 */
package com.daltaro.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.adapters.GalleryImageAdapter;
import com.daltaro.adapters.GalleryVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures and videos from the media store, newest first, three to a row. Tapping
 * one hands its file to the WorkspaceActivity. With both kinds shown, two tabs switch between
 * them.
 */
public class GalleryFragment extends AbstractFragment
{
    private static final String ARG_IMAGES = "images";
    private static final String ARG_VIDEOS = "videos";
    /**
     * Items per adapter row. The list is a vertical LinearLayoutManager, so each adapter item
     * carries one row of thumbnails.
     */
    private static final int PER_ROW = 3;

    private RecyclerView list;
    private TextView empty;
    private TextView imagesTab;
    private TextView videosTab;

    /**
     * The flags go into the arguments Bundle rather than fields, because the framework restores
     * arguments when it rebuilds the fragment.
     */
    public static GalleryFragment newInstance(boolean images, boolean videos)
    {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IMAGES, images);
        args.putBoolean(ARG_VIDEOS, videos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        list = (RecyclerView) view.findViewById(R.id.gallery_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        empty = (TextView) view.findViewById(R.id.gallery_empty);
        imagesTab = (TextView) view.findViewById(R.id.gallery_images_tab);
        videosTab = (TextView) view.findViewById(R.id.gallery_videos_tab);

        boolean images = getArguments().getBoolean(ARG_IMAGES);
        boolean videos = getArguments().getBoolean(ARG_VIDEOS);

        // The tab strip is shown only when both kinds are enabled. With one kind, it stays gone
        // and its listeners are never reached.
        view.findViewById(R.id.gallery_tabs).setVisibility(images && videos ? View.VISIBLE : View.GONE);
        imagesTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showImages();
            }
        });
        videosTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showVideos();
            }
        });

        // Images open first when enabled; otherwise the videos tab opens.
        if (images)
        {
            showImages();
        }
        else
        {
            showVideos();
        }
        return view;
    }

    /**
     * The host activity must be a WorkspaceActivity, or the cast throws. Here false marks the file
     * as an image, and onVideoSelected passes true.
     */
    public void onImageSelected(File file)
    {
        ((WorkspaceActivity) getActivity()).onMediaChosen(file, false);
    }

    public void onVideoSelected(File file)
    {
        ((WorkspaceActivity) getActivity()).onMediaChosen(file, true);
    }

    private void showImages()
    {
        imagesTab.setSelected(true);
        videosTab.setSelected(false);

        ArrayList<GalleryImageAdapter.GalleryImageData> rows = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths, ids);
        // Steps one row at a time. For example, 7 items give starts 0, 3 and 6, so rows of 3, 3
        // and 1.
        for (int start = 0; start < paths.size(); start += PER_ROW)
        {
            rows.add(new GalleryImageAdapter.GalleryImageData(rowPaths(paths, start), rowIds(ids, start)));
        }

        list.setAdapter(new GalleryImageAdapter(this, rows));
        // Shows the empty text when nothing was found, which includes a denied query.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showVideos()
    {
        imagesTab.setSelected(false);
        videosTab.setSelected(true);

        ArrayList<GalleryVideoAdapter.GalleryVideoData> rows = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, paths, ids);
        for (int start = 0; start < paths.size(); start += PER_ROW)
        {
            rows.add(new GalleryVideoAdapter.GalleryVideoData(rowPaths(paths, start), rowIds(ids, start)));
        }

        list.setAdapter(new GalleryVideoAdapter(this, rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the file paths and media ids of the store's items, newest first. Nothing is added
     * when the store can't be read.
     */
    private void queryMedia(Uri uri, List<String> paths, List<Long> ids)
    {
        // Column order matters: the loop reads the id at index 0 and the path at index 1.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Cursor cursor;
        try
        {
            cursor = getActivity().getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
        }
        catch (SecurityException e)
        {
            // Without storage permission the query throws. Returning here leaves both lists empty,
            // so the tab shows its empty state.
            return;
        }
        // A null cursor from the resolver is treated as no items.
        if (cursor == null)
        {
            return;
        }
        try
        {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(1);
                // Rows without a path are skipped. The id is added only together with its path,
                // which keeps the two lists the same length.
                if (path != null && !path.isEmpty())
                {
                    ids.add(cursor.getLong(0));
                    paths.add(path);
                }
            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
    }

    private static String[] rowPaths(List<String> paths, int start)
    {
        // The last row may be short: with 7 paths and start 6, count is min(3, 1) = 1.
        int count = Math.min(PER_ROW, paths.size() - start);
        return paths.subList(start, start + count).toArray(new String[count]);
    }

    private static long[] rowIds(List<Long> ids, int start)
    {
        // Uses the same slicing as rowPaths over the aligned id list, unboxed into a primitive
        // array.
        int count = Math.min(PER_ROW, ids.size() - start);
        long[] row = new long[count];
        for (int i = 0; i < count; i++)
        {
            row[i] = ids.get(start + i);
        }
        return row;
    }
}
