// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.xi0 (signal creator).
package jb;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public class xi0 {
    public Object F(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null; // no signal generator
    }
}
