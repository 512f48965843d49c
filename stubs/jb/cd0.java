// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.cd0 (binder to dd0).
package jb;

import android.os.IBinder;

public final class cd0 {
    private cd0() {
    }

    public static dd0 C0(IBinder binder) {
        return new dd0();
    }
}
