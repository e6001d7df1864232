package com.daltaro.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * What the device's video decoders can do.
 */
class PlaybackSupport
{
    private static final String MIME_AVC = "video/avc";

    private static Boolean adaptiveSupported;

    private PlaybackSupport()
    {
    }

    /**
     * True when an H.264 decoder of the device can switch resolution while playing, checked once.
     */
    static synchronized boolean isAdaptiveSupported()
    {
        if (adaptiveSupported == null)
        {
            adaptiveSupported = findAdaptiveDecoder();
        }
        return adaptiveSupported;
    }

    private static boolean findAdaptiveDecoder()
    {
        try
        {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos())
            {
                if (info.isEncoder())
                {
                    continue;
                }
                for (String type : info.getSupportedTypes())
                {
                    if (MIME_AVC.equalsIgnoreCase(type) && info.getCapabilitiesForType(type)
                            .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback))
                    {
                        return true;
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // A device whose codec list can't be read plays without adaptive switching.
        }
        return false;
    }
}
