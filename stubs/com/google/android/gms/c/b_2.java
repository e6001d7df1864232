// Stand-in for GCM (GoogleCloudMessaging; play-services-gcm is not served by any registry; plain
// stand-in for a device without a push service): registration always fails with
// SERVICE_NOT_AVAILABLE, so the app keeps no push token.
package com.google.android.gms.c;

import android.content.Context;

import java.io.IOException;

public class b_2 {

    private static b_2 instance;

    private b_2() {}

    /** The shared instance. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Registers for pushes from the sender and returns the token; this device has no push service. */
    public String a(String senderId) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
