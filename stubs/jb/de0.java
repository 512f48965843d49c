// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.de0 (error reporter).
package jb;

import android.content.Context;
import android.util.Log;

public final class de0 {
    private static final de0 INSTANCE = new de0();

    public static de0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
