// Stand-in for ExoPlayer v1's player (not served by any registry; only v2 is; plain stand-in for a
// video renderer, nothing is decoded or drawn). It keeps the v1 states (1 idle, 2 preparing,
// 4 ready, 5 ended), keeps the position by the wall clock while playing, knows a duration only
// when prepare is given one (0 = unknown, and then it never ends), and notifies its listeners
// on the main looper. a() state, e() duration, f() position, a(long) seek, c() stop.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class i_2 {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /** Position when the clock last started or stopped. */
    private long positionMs;
    /** Clock time the position started running, or -1 while it stands still. */
    private long runningSince = -1;
    /** Times stopped: a report from before the latest stop is not delivered. */
    private int stops;

    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            setState(STATE_READY);
        }
    };

    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && f() >= durationMs) {
                setState(STATE_ENDED);
            }
        }
    };

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Starts over at 0 with the given duration (0 when unknown); ready on the next loop. */
    public void prepare(long durationMs) {
        handler.removeCallbacks(becomeReady);
        this.durationMs = Math.max(0, durationMs);
        runningSince = -1;
        positionMs = 0;
        setState(STATE_PREPARING);
        handler.post(becomeReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updateClock();
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Playback state. */
    public int a() {
        return state;
    }

    /** Duration in ms, 0 when unknown. */
    public long e() {
        return durationMs;
    }

    /** Position in ms. */
    public long f() {
        long position = positionMs;
        if (runningSince >= 0) {
            position += SystemClock.elapsedRealtime() - runningSince;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** Seeks to the position; a seek from the end makes the player ready again. */
    public void a(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        if (runningSince >= 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
    }

    /** Stops playback and goes back to idle; prepare may be called again. Reports not yet delivered are dropped. */
    public void c() {
        handler.removeCallbacks(becomeReady);
        stops++;
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            updateClock();
            notifyListeners();
        }
    }

    /** The clock runs only while ready and asked to play; the end is scheduled when it is known. */
    private void updateClock() {
        boolean run = state == STATE_READY && playWhenReady;
        if (!run && runningSince >= 0) {
            positionMs = f();
            runningSince = -1;
        } else if (run && runningSince < 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
        handler.removeCallbacks(reachEnd);
        if (run && durationMs > 0) {
            handler.postDelayed(reachEnd, Math.max(0, durationMs - f()));
        }
    }

    private void notifyListeners() {
        final boolean notifiedPlayWhenReady = playWhenReady;
        final int notifiedState = state;
        final int notifiedStops = stops;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (notifiedStops == stops) {
                        listener.onPlayerStateChanged(notifiedPlayWhenReady, notifiedState);
                    }
                }
            }
        });
    }
}
