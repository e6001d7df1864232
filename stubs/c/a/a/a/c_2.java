// Stand-in for Fabric (not served by any registry; plain stand-in, no analytics service): c_2.a
// registers the app's kits, which can then be looked up by their class.
package c.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private static final List<Kit> kits = new ArrayList<>();

    private c_2() {}

    /** Registers the kits for this app; a later call adds to them. */
    public static synchronized void a(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kits.add(kit);
        }
    }

    /** The registered kit of this class, or null when the app did not register one. */
    public static synchronized <T extends Kit> T kit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
