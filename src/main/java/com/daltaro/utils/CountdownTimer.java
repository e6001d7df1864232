/*
 * Tracks countdown time in one of two modes set by the constructor: a running clock from
 * construction offset by endsAt minus curTime, or a whole-second count computed once.
 */
package com.daltaro.utils;

public class CountdownTimer
{
    private long currentTime, startNanos, targetTime, offsetMillis;

    private boolean running;
    private int remainingSeconds;

    public CountdownTimer(long endsAt, long curTime)
    {
        startNanos = System.nanoTime();
        targetTime = endsAt;
        currentTime = curTime;
        // Only endsAt > 0 together with endsAt >= curTime starts the clock; otherwise
        // getElapsedMillis stays 0.
        running = prepareOffset();
    }

    public CountdownTimer(long endsAt, long curTime, int pastSeconds)
    {
        targetTime = endsAt;
        currentTime = curTime;

        // Example: pastSeconds 10, curTime 5000, endsAt 2000 gives 13; this form never starts the
        // clock.
        remainingSeconds = (int)((pastSeconds * 1000L + curTime - endsAt) / 1000);
    }

    public boolean hasRemaining()
    {
        return remainingSeconds > 0;
    }

    public int getRemainingSeconds()
    {
        return hasRemaining() ? remainingSeconds : 0;
    }

    public long getElapsedMillis()
    {
        long elapsed = 0;

        if (running)
        {
            long onsetDiff = (System.nanoTime() - startNanos) / 1000000;
            elapsed = onsetDiff >= 0 ? onsetDiff : 0;
            elapsed += offsetMillis;
        }

        return elapsed;
    }

    private boolean prepareOffset()
    {
        boolean success = false;
        if (targetTime > 0)
        {
            offsetMillis = targetTime - currentTime;
            success = offsetMillis >= 0;
        }

        return success;
    }

}
