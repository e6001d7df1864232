/*
 * Gives lazily created, single-instance access to an FFmpegWrapper for trimming, GIF conversion
 * and thumbnail extraction. trim and toGif check the files, then treat any nonzero return from the
 * wrapper as failure and throw StreamException. extractThumbnail asks the wrapper for raw pixels
 * at the chosen size and rotates them by the video's rotation metadata. When no pixels come back,
 * it falls back to a frame from MediaMetadataRetriever.
 */
package com.daltaro.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.daltaro.StringUtils;
import com.daltaro.support.StreamException;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoProcessor
{
    private static VideoProcessor instance = null;
    private FFmpegWrapper ffmpeg;

    private VideoProcessor()
    {
        ffmpeg = new FFmpegWrapper();
    }

    public static VideoProcessor getInstance()
    {
        if (instance == null)
        {
            instance = new VideoProcessor();
        }

        return instance;
    }

    // Trim this video
    public void trim(final File inputFile, final File outputFile,
                     final float start, final float length,
                     final boolean reEncode) throws StreamException
    {
        // The input must exist; the output file only has to be non-null, not already present.
        if (inputFile == null || !inputFile.exists() || outputFile == null)
        {
            throw new StreamException("Invalid input/output file");
        }

        if (ffmpeg.trimVideo(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                start, length, reEncode) != 0)
        {
            throw new StreamException();
        }
    }

    // Create gif for this video
    public void toGif(final File inputFile, final File outputFile) throws StreamException
    {
        if (inputFile == null || !inputFile.exists() || outputFile == null)
        {
            throw new StreamException("Invalid input/output file");
        }

        if (ffmpeg.videoToGif(inputFile.getAbsolutePath(), outputFile.getAbsolutePath()) != 0)
        {
            throw new StreamException();
        }
    }

    // Extract Thumbnail of this video
    public Bitmap extractThumbnail(final File inputFile, final int size) throws StreamException
    {
        if (inputFile == null || !inputFile.exists())
        {
            throw new StreamException("Invalid input/output file");
        }

        Bitmap bitmap;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // A nonzero size gives a square size-by-size thumbnail. Zero means the video's own width
        // and height, or 512x512 when the metadata lacks either.
        int inputWidth = size;
        int inputHeight = size;

        try
        {
            metadataRetriever.setDataSource(inputFile.getAbsolutePath());

            String orientation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String retrievedWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String retrievedHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (size == 0 && (retrievedWidth == null || retrievedHeight == null))
            {
                inputWidth = 512;
                inputHeight = 512;
            }

            // Example: size 0 with metadata 1280x720 gives 1280x720. A non-numeric value throws
            // NumberFormatException, which the catch below handles.
            inputWidth = (inputWidth != 0) ? inputWidth : Integer.valueOf(retrievedWidth);
            inputHeight = (inputHeight != 0) ? inputHeight : Integer.valueOf(retrievedHeight);
            byte[] convertedData = ffmpeg.videoToThumbnail(inputFile.getAbsolutePath(), inputWidth, inputHeight);

            bitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.RGB_565);
            if (convertedData != null && bitmap != null)
            {
                ByteBuffer pixelData = ByteBuffer.wrap(convertedData);

                // RGB_565 uses two bytes per pixel, so a 1280x720 thumbnail reads 1,843,200 bytes
                // from the wrapper's data.
                bitmap.copyPixelsFromBuffer(pixelData);
                Matrix matrix = new Matrix();
                orientation = (orientation == null) ? "0" : orientation;
                // Missing rotation metadata counts as 0 degrees; a value of 90 turns a 1280x720
                // frame into 720x1280.
                matrix.postRotate(Float.parseFloat(orientation));
                final Bitmap oriented_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (oriented_bitmap == null)
                {
                    throw new StreamException();
                }

                return oriented_bitmap;
            }
            else
            {
                return metadataRetriever.getFrameAtTime(-1);
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures are only logged; control then passes through the finally block to
            // the StreamException at the end.
            StringUtils.logError(e);
        }
        finally
        {
            try
            {
                metadataRetriever.release();
            }
            catch (java.io.IOException ignored)
            {
                // Declared since API 29; the retriever is released either way.
            }
        }
        throw new StreamException("Unable to extract Thumbnail");
    }

    /**
     * Size 0 keeps the video's own dimensions.
     */
    public Bitmap extractThumbnail(final File inputFile) throws StreamException
    {
        return extractThumbnail(inputFile, 0);
    }
}
