// Stand-in for Crashlytics (not served by any registry; plain stand-in, no crash-report service):
// a Fabric kit whose a(String) writes a breadcrumb to the device log once the kit is registered.
package com.b.a;

import android.util.Log;

import c.a.a.a.Kit;
import c.a.a.a.c_2;

public class a_2 extends Kit {

    /** Logs the message while Crashlytics is registered with Fabric; before that it is dropped. */
    public static void a(String message) {
        if (c_2.kit(a_2.class) != null) {
            Log.i("Crashlytics", message);
        }
    }
}
