// Stand-in for the Sileria toolkit (not served by any registry): RemoteException is an unchecked
// failure reported by a remote side; the app only catches it.
package com.sileria.net;

public class RemoteException extends RuntimeException {
}
