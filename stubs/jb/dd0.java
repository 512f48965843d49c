// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.dd0 (overlay creator).
package jb;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public class dd0 {
    /** The overlay's binder; there is no overlay here. */
    public IBinder zze(IObjectWrapper activity) throws RemoteException {
        return null;
    }
}
