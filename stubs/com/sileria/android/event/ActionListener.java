// Stand-in for the Sileria toolkit (not served by any registry): ActionListener is told that an
// action happened, e.g. by DelayedTextWatcher once typing pauses.
package com.sileria.android.event;

public interface ActionListener {
    void onAction();
}
