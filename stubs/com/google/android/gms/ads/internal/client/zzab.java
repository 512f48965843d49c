// Stand-in for the Google Mobile Ads SDK (not served): replaces zzab (binder to zzdk).
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;

import com.google.android.gms.ads.internal.util.client.zzq.BinderConverter;

public class zzab implements BinderConverter {
    @Override
    public Object convert(IBinder binder) {
        return new zzdk();
    }
}
