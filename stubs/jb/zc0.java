// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.zc0 (ad overlay).
package jb;

import android.os.IBinder;

public class zc0 {
    /** The overlay behind the binder; no binder, no overlay. */
    public static zc0 zzI(IBinder binder) {
        return null;
    }
}
