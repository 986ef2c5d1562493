// Stand-in for the Google Maps SDK RuntimeRemoteException: an unchecked wrapper for a
// RemoteException thrown by a map call. See README "Stand-ins".
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
