// Stand-in for the Google Mobile Ads SDK (not served): replaces zzdk (tester creator).
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import jb.x80;

public class zzdk {
    public Object zze(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null; // no tester
    }
}
