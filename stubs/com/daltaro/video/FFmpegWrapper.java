// Plain stand-in for the app's binding to a native ffmpeg build (trim, GIF, thumbnail), which is
// not available here. Every operation reports that the engine is missing; VideoProcessor then
// raises StreamException, or takes the thumbnail frame from MediaMetadataRetriever instead.
package com.daltaro.video;

class FFmpegWrapper
{
    /** Result code for a failed operation; 0 would mean success. */
    static final int ENGINE_MISSING = -1;

    int trimVideo(String inputPath, String outputPath, float start, float length, boolean reEncode)
    {
        return ENGINE_MISSING;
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
