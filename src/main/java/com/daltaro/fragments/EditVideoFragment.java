/*
 * Plays a video and, when its length can be read from metadata, shows two seek bars in
 * milliseconds for the trim start and end. The bars are kept so the start never passes the end,
 * and the chosen range is echoed as m:ss text. Playback starts on resume and pauses on pause. Done
 * hands WorkspaceActivity the source unchanged when the length is unknown or the full range is
 * kept. Otherwise it disables the button, trims into a new media file on a background AsyncTask
 * through VideoProcessor, and on completion reports the new file or shows a failure toast.
 */
package com.daltaro.fragments;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.support.StreamException;
import com.daltaro.video.VideoProcessor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The video workspace: plays the video and lets the user trim its start and end. Done hands the
 * WorkspaceActivity the trimmed copy, or the video itself when it was not trimmed.
 */
public class EditVideoFragment extends AbstractFragment
{
    private static final String ARG_FILE = "file";

    private File source;
    /** Length in milliseconds; 0 when unknown, which leaves the video untrimmed. */
    private long durationMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView range;
    private View doneButton;
    private VideoView player;

    public static EditVideoFragment newInstance(File file)
    {
        EditVideoFragment fragment = new EditVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE, file.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_video, container, false);

        source = new File(getArguments().getString(ARG_FILE));
        // Read once per view creation; this value also sets both bar maxima and decides whether
        // trimming is offered.
        durationMs = readDuration(source);

        player = (VideoView) view.findViewById(R.id.edit_video_preview);
        player.setVideoURI(Uri.fromFile(source));

        range = (TextView) view.findViewById(R.id.edit_video_range);
        startBar = (SeekBar) view.findViewById(R.id.edit_video_start);
        endBar = (SeekBar) view.findViewById(R.id.edit_video_end);

        // The bars count milliseconds, so their progress values map straight to seekTo positions
        // and to the trim range.
        int max = (int) durationMs;
        startBar.setMax(max);
        endBar.setMax(max);
        startBar.setProgress(0);
        endBar.setProgress(max);
        // With an unknown length the trim controls are hidden, and done then always passes the
        // source through untrimmed.
        int trimVisibility = durationMs > 0 ? View.VISIBLE : View.GONE;
        startBar.setVisibility(trimVisibility);
        endBar.setVisibility(trimVisibility);
        range.setVisibility(trimVisibility);

        SeekBar.OnSeekBarChangeListener trimListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The start never passes the end.
                if (seekBar == startBar && progress > endBar.getProgress())
                {
                    // Clamping calls setProgress, which re-enters this listener with fromUser
                    // false and passes the check. The outer call then rereads getProgress, so any
                    // seek below uses the clamped value.
                    startBar.setProgress(endBar.getProgress());
                }
                else if (seekBar == endBar && progress < startBar.getProgress())
                {
                    endBar.setProgress(startBar.getProgress());
                }
                if (fromUser)
                {
                    // Seeks the preview only while the user drags, not on programmatic changes.
                    player.seekTo(seekBar.getProgress());
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        startBar.setOnSeekBarChangeListener(trimListener);
        endBar.setOnSeekBarChangeListener(trimListener);
        // Fills the range label before any bar moves.
        showRange();

        doneButton = view.findViewById(R.id.edit_video_done);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                done();
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // No view is built without init data.
        if (player != null)
        {
            player.start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (player != null)
        {
            player.pause();
        }
    }

    /**
     * Returns 0 when the file can't be opened, has no duration tag, or the tag isn't a number. The
     * retriever is released on every path, and a failing release is ignored.
     */
    private static long readDuration(File file)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        }
        catch (RuntimeException e)
        {
            return 0;
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (Exception ignored)
            {
                // Nothing more to free.
            }
        }
    }

    private void showRange()
    {
        range.setText(getString(R.string.workspace_trim_range, formatTime(startBar.getProgress()),
                formatTime(endBar.getProgress())));
    }

    private static String formatTime(int ms)
    {
        // Example: 75500 ms becomes 75 s, shown as "1:15". Minutes are not wrapped into hours, so
        // 3725000 ms shows "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void done()
    {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // An unknown length or a full range means there is nothing to trim, so the original file
        // is passed on and no copy is made.
        if (durationMs <= 0 || (start == 0 && end >= durationMs))
        {
            ((WorkspaceActivity) getActivity()).onMediaEdited(source, true);
            return;
        }

        // Disabled so a second tap can't start another trim while this one runs; onTrimFinished
        // enables it again.
        doneButton.setEnabled(false);
        File output = WorkspaceActivity.newMediaFile(getActivity(), "VID_", "mp4");
        // Example: bars at 1500 and 9000 ms give a start of 1.5 s and a length of 7.5 s.
        new TrimTask(this, source, output, start / 1000f, (end - start) / 1000f).execute();
    }

    private void onTrimFinished(File output, boolean trimmed)
    {
        doneButton.setEnabled(true);
        if (trimmed)
        {
            ((WorkspaceActivity) getActivity()).onMediaEdited(output, true);
        }
        else
        {
            Toast.makeText(getActivity(), R.string.workspace_trim_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Trims in the background; start and length are in seconds.
     */
    private static class TrimTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Held weakly so a running trim does not keep a destroyed fragment alive.
         */
        private final WeakReference<EditVideoFragment> fragmentRef;
        private final File input;
        private final File output;
        private final float start;
        private final float length;

        TrimTask(EditVideoFragment fragment, File input, File output, float start, float length)
        {
            this.fragmentRef = new WeakReference<>(fragment);
            this.input = input;
            this.output = output;
            this.start = start;
            this.length = length;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                VideoProcessor.getInstance().trim(input, output, start, length, false);
                // Success means the processor returned without throwing and wrote a non-empty
                // file.
                return output.length() > 0;
            }
            catch (StreamException e)
            {
                // A trim that throws removes its partial output before reporting false.
                output.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean trimmed)
        {
            EditVideoFragment fragment = fragmentRef.get();
            // A result for a collected or detached fragment is dropped, since onTrimFinished needs
            // the fragment's activity.
            if (fragment != null && fragment.getActivity() != null)
            {
                fragment.onTrimFinished(output, trimmed);
            }
        }
    }
}
