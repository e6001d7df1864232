/*
 * Hands out TextureVideoView instances in round robin from a queue tied to one activity. Each
 * acquire takes the head, pauses it and frees its surface, puts it back at the tail and returns
 * it. The same instance therefore comes back after six calls, even if an earlier caller still
 * holds it.
 */
package com.daltaro.video;

import android.app.Activity;

import com.daltaro.StringUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Fixed pool of players; six are created on the first acquire from each new activity, and the pool never shrinks.
 */
public class VideoPlayerPool
{
    private static class PoolHolder
    {
        private static Queue<TextureVideoView> pool;
        private static WeakReference<Activity> owner;
    }

    private final static PoolHolder holder = new PoolHolder();

    private static void fillPool(final Activity activity)
    {
        holder.pool = new LinkedList<>();
        holder.owner = new WeakReference<>(activity);
        for (int i = 0; i < 6; i++)
        {
            holder.pool.add(new TextureVideoView(activity));
        }
    }

    public synchronized static TextureVideoView acquire(final Activity activity)
    {
        // A pool built for another activity, compared by identity or already collected, is
        // replaced instead of reused.
        if (StringUtils.isEmpty(holder.pool) || holder.owner.get() != activity)
        {
            fillPool(activity);
        }

        synchronized (holder)
        {
            TextureVideoView player = holder.pool.poll();
            if (player != null)
            {
                player.pauseAndHideControls();
                player.release();
            }
            else
            {
                player = new TextureVideoView(activity);
            }
            holder.pool.add(player);

            return player;
        }
    }

    /**
     * Pauses and frees every player but keeps them queued for later acquires.
     */
    public static void releaseAll()
    {
        if (holder.pool != null)
        {
            synchronized (holder)
            {
                for (BaseVideoPlayer player : holder.pool)
                {
                    player.pauseAndHideControls();
                    player.release();
                }
            }
        }
    }
}
