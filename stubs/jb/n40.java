// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.n40 (binder to o40).
package jb;

import android.os.IBinder;

public final class n40 {
    private n40() {
    }

    public static o40 C0(IBinder binder) {
        return new o40();
    }
}
