// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.bw (flags).
package jb;

import android.content.Context;

public final class bw {
    /** Loads the ad overlay from its module. */
    public static final sv O9 = new sv(false);
    /** Turns on the out-of-context tester. */
    public static final sv A8 = new sv(false);

    private bw() {
    }

    /** Readies the flags for this context; they keep their defaults here, so nothing to do. */
    public static void a(Context context) {
    }
}
