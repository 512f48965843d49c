// Stand-in for the Google Mobile Ads SDK (not served): replaces zzq (module loader).
package com.google.android.gms.ads.internal.util.client;

import android.content.Context;
import android.os.IBinder;

public final class zzq {
    private zzq() {
    }

    /** Turns a loaded module's binder into the creator it serves. */
    public interface BinderConverter {
        Object convert(IBinder binder);
    }

    /** Loads the named creator from its ads module; no module is ever there, so it always fails. */
    public static Object zzb(Context context, String className, BinderConverter converter)
            throws zzp {
        throw new zzp("Ads module not available: " + className);
    }
}
