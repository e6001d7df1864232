// Stand-in for ExoPlayer v1's audio capabilities (not served by any registry): the encodings and
// channel count that the device's audio output (e.g. HDMI) takes; equal when both are equal.
package com.google.android.exoplayer.a;

import java.util.Arrays;

public final class a_2 {

    private final int[] encodings;
    private final int maxChannelCount;

    a_2(int[] encodings, int maxChannelCount) {
        this.encodings = encodings == null ? new int[0] : encodings.clone();
        Arrays.sort(this.encodings);
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof a_2)) {
            return false;
        }
        a_2 that = (a_2) other;
        return maxChannelCount == that.maxChannelCount && Arrays.equals(encodings, that.encodings);
    }

    @Override
    public int hashCode() {
        return 31 * maxChannelCount + Arrays.hashCode(encodings);
    }
}
