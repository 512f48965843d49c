// Stand-in for the Google Mobile Ads SDK (not served): replaces zzba (flag reader).
package com.google.android.gms.ads.internal.client;

import jb.sv;

public final class zzba {
    private static final zzba INSTANCE = new zzba();

    public static zzba zzc() {
        return INSTANCE;
    }

    /** The flag's value; with no ad service to change it, that is its default. */
    public Object a(sv flag) {
        return flag.defaultValue;
    }
}
