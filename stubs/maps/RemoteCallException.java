// Stand-in for the Google Maps SDK RuntimeRemoteException under a second package name; it is
// mapmodel.RemoteCallException.
package maps;

import android.os.RemoteException;

public class RemoteCallException extends mapmodel.RemoteCallException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
