// Stand-in for the Google Mobile Ads SDK (not served): replaces zzce (client creator).
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import jb.f40;
import jb.x80;

/** Each call builds one ad object; this stand-in has none, so every call gives null. */
public class zzce {
    public Object zzc(IObjectWrapper context, zzq adSize, String adUnitId, x80 config, int version)
            throws RemoteException {
        return null;
    }

    public Object zzd(IObjectWrapper context, zzq adSize, String adUnitId, x80 config, int version)
            throws RemoteException {
        return null;
    }

    public Object zze(IObjectWrapper context, zzq adSize, String adUnitId, x80 config, int version)
            throws RemoteException {
        return null;
    }

    public Object zzf(IObjectWrapper context, zzq adSize, String adUnitId, int version)
            throws RemoteException {
        return null;
    }

    public Object zzh(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null;
    }

    public Object zzk(IObjectWrapper context, x80 config, int version, f40 listener)
            throws RemoteException {
        return null;
    }

    public Object zzl(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null;
    }

    public Object zzm(IObjectWrapper activity) throws RemoteException {
        return null;
    }

    public Object zzp(IObjectWrapper context, x80 config, int version) throws RemoteException {
        return null;
    }
}
