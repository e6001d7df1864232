// Plain stand-in for the app's binding to a native ffmpeg build (trim, GIF, thumbnail), which is
// not available here. A trim without re-encoding hands on to org.mp4parser, which cuts an MP4's
// tracks at their sync samples; GIF making and thumbnails report that the engine is missing, and
// VideoProcessor then raises StreamException, or takes the thumbnail frame from
// MediaMetadataRetriever instead.
package com.daltaro.video;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

class FFmpegWrapper
{
    /** Result code for a failed operation; 0 would mean success. */
    static final int ENGINE_MISSING = -1;

    /** Result code for a trim that could not be made: no length, or an input it can't cut. */
    static final int TRIM_FAILED = 1;

    /**
     * Copies the part of the video from start for length seconds, from the last sync sample at or
     * before start, as a copy without re-encoding does; re-encoding isn't to be had.
     */
    int trimVideo(String inputPath, String outputPath, float start, float length, boolean reEncode)
    {
        if (reEncode)
        {
            return ENGINE_MISSING;
        }
        if (length <= 0)
        {
            return TRIM_FAILED;
        }
        try
        {
            Movie movie = MovieCreator.build(inputPath);
            double from = start;
            for (Track track : movie.getTracks())
            {
                if (track.getSyncSamples() != null)
                {
                    from = syncTimeAtOrBefore(track, start);
                }
            }
            Movie cut = new Movie();
            for (Track track : movie.getTracks())
            {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                double time = 0;
                int first = 0;
                int end = durations.length;
                for (int sample = 0; sample < durations.length && time < start + length; sample++)
                {
                    if (time <= from)
                    {
                        first = sample;
                    }
                    time += durations[sample] / timescale;
                    end = sample + 1;
                }
                cut.addTrack(new ClippedTrack(track, first, end));
            }
            try (FileOutputStream out = new FileOutputStream(outputPath))
            {
                new DefaultMp4Builder().build(cut).writeContainer(out.getChannel());
            }
            for (Track track : movie.getTracks())
            {
                track.close();
            }
            return 0;
        }
        catch (IOException | RuntimeException e)
        {
            return TRIM_FAILED;
        }
    }

    /** The time in seconds of the track's last sync sample at or before the given time. */
    private static double syncTimeAtOrBefore(Track track, double time)
    {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double sampleTime = 0;
        double syncTime = 0;
        for (int sample = 0; sample < durations.length && sampleTime <= time; sample++)
        {
            // Sync sample numbers count from 1.
            if (Arrays.binarySearch(track.getSyncSamples(), sample + 1) >= 0)
            {
                syncTime = sampleTime;
            }
            sampleTime += durations[sample] / timescale;
        }
        return syncTime;
    }

    int videoToGif(String inputPath, String outputPath)
    {
        return ENGINE_MISSING;
    }

    /** RGB_565 pixels of a frame at the given size, or null when none can be made. */
    byte[] videoToThumbnail(String inputPath, int width, int height)
    {
        return null;
    }
}
