// Stand-in for the Google Maps SDK RuntimeRemoteException: an unchecked wrapper for a
// RemoteException thrown by a map call. See README "Stand-ins".
package mapmodel;

import android.os.RemoteException;

public class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
