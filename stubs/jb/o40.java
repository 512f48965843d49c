// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.o40 (H5 manager creator).
package jb;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public class o40 {
    public Object P0(IObjectWrapper context, x80 config, int version, f40 listener)
            throws RemoteException {
        return null; // no H5 ads manager
    }
}
