// Stand-in for ExoPlayer v1's audio capabilities receiver (not served by any registry): while
// registered (a()) it follows the HDMI audio plug broadcast and tells its listener b_3 whenever the
// audio capabilities change; b() unregisters.
package com.google.android.exoplayer.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class b_2 {

    /** Told of new audio capabilities. */
    public interface b_3 {
        void b(a_2 capabilities);
    }

    private final Context context;
    private final b_3 listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            a_2 capabilities = fromIntent(intent);
            if (!capabilities.equals(current)) {
                current = capabilities;
                listener.b(capabilities);
            }
        }
    };
    private a_2 current;
    private boolean registered;

    public b_2(Context context, b_3 listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Registers and returns the capabilities known now. */
    public a_2 a() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        registered = true;
        current = fromIntent(sticky);
        return current;
    }

    /** Unregisters; does nothing when not registered. */
    public void b() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /** Without a plugged HDMI output: stereo PCM only. */
    private static a_2 fromIntent(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new a_2(new int[] {android.media.AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        return new a_2(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }
}
