package com.daltaro.utils;

/**
 * Shared playback position of the stage media, in milliseconds. The stage displays store it and
 * the players that take over the same media resume from it.
 */
public class PlaybackTimer
{
    private static final PlaybackTimer INSTANCE = new PlaybackTimer();

    private volatile long position;

    private PlaybackTimer()
    {
    }

    public static PlaybackTimer getInstance()
    {
        return INSTANCE;
    }

    public void setPosition(long position)
    {
        this.position = position;
    }

    public long getPosition()
    {
        return position;
    }

    public long getTimeMillis()
    {
        return position;
    }
}
