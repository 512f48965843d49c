// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.wi0 (binder to xi0).
package jb;

import android.os.IBinder;

public final class wi0 {
    private wi0() {
    }

    public static xi0 C0(IBinder binder) {
        return new xi0();
    }
}
