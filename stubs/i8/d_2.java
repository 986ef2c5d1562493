// Stand-in for the Google Maps SDK RuntimeRemoteException, under the short name the code uses:
// an unchecked wrapper for a RemoteException from the map. Same as mapmodel.RemoteCallException.
package i8;

import android.os.RemoteException;

public class d_2 extends mapmodel.RemoteCallException {
    public d_2(RemoteException cause) {
        super(cause);
    }
}
