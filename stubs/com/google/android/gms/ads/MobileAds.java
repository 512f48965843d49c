// Stand-in for the Google Mobile Ads SDK (not served): replaces MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: this stand-in serves no ads. */
    public static void initialize(Context context) {
    }
}
