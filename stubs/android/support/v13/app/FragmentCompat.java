// Stand-in for support-v13 (not served by any registry): FragmentCompat routes runtime permission
// calls of framework android.app.Fragment objects to the platform (API 23 and later).
package android.support.v13.app;

import android.app.Fragment;

public final class FragmentCompat {

    private FragmentCompat() {}

    /** The result arrives in the fragment's onRequestPermissionsResult. */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
