// Stand-in for the Google Mobile Ads SDK (not served): replaces zzp (module load failure).
package com.google.android.gms.ads.internal.util.client;

public class zzp extends Exception {
    public zzp(String message) {
        super(message);
    }
}
