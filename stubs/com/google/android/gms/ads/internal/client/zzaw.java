// Stand-in for the Google Mobile Ads SDK (not served): replaces zzaw (client API broker).
package com.google.android.gms.ads.internal.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jb.de0;
import jb.x80;

public class zzaw {
    private final AdManagerSource adManagers = new AdManagerSource();
    private final OverlaySource overlays = new OverlaySource();
    private de0 reporter;

    /** Logs that the named ad format fell back to its placeholder. */
    public static void i(Context context, String format) {
        Log.i("Ads", "No ad service for " + format + ": using the fallback");
    }

    public static AdManagerSource b(zzaw clientApi) {
        return clientApi.adManagers;
    }

    public static OverlaySource f(zzaw clientApi) {
        return clientApi.overlays;
    }

    public static de0 g(zzaw clientApi) {
        return clientApi.reporter;
    }

    public static void h(zzaw clientApi, de0 reporter) {
        clientApi.reporter = reporter;
    }

    /** Builds the ad managers: banner (1), interstitial (2), search (3), app open (4). */
    public static final class AdManagerSource {
        public Object zza(Context context, zzq adSize, String adUnitId, x80 config, int format) {
            return null; // no ad
        }
    }

    public static final class OverlaySource {
        public Object c(Activity activity) {
            return null; // no ad overlay
        }
    }
}
