package com.daltaro;

/**
 * Video quality picked for the current network by Toolkit.getVideoResolution.
 */
public enum VideoResolution
{
    RESOLUTION_480x270,
    RESOLUTION_720x405
}
