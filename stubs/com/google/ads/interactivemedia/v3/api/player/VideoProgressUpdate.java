// Stand-in for the IMA SDK's old player API (the served 3.22 has another API): an ad's playback
// position and duration in milliseconds, or VIDEO_TIME_NOT_READY before they are known.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
