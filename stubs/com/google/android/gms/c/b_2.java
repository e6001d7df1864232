// Stand-in for GCM (GoogleCloudMessaging; play-services-gcm is not served by any registry; plain
// stand-in for the device's push service): registering for a sender gives this app on this device
// a registration id, the same for each later call, as the service keeps one per app and sender. The
// first registration asks the push servers, so it takes a network round trip (half a second here).
package com.google.android.gms.c;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class b_2 {

    private static final long ROUND_TRIP_MS = 500;

    private static b_2 instance;

    private final Map<String, String> registrations = new HashMap<>();

    private b_2() {}

    /** The shared instance. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Registers for pushes from the sender and returns the registration id. */
    public synchronized String a(String senderId) throws IOException {
        if (!registrations.containsKey(senderId)) {
            try {
                Thread.sleep(ROUND_TRIP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            registrations.put(senderId, "gcm-" + UUID.randomUUID().toString().replace("-", ""));
        }
        return registrations.get(senderId);
    }
}
