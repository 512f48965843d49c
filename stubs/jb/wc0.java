// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.wc0 (offline utils creator).
package jb;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public class wc0 {
    public Object F(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null; // no offline utils
    }
}
