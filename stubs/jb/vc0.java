// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.vc0 (binder to wc0).
package jb;

import android.os.IBinder;

public final class vc0 {
    private vc0() {
    }

    public static wc0 C0(IBinder binder) {
        return new wc0();
    }
}
