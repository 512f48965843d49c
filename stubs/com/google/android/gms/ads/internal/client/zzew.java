// Stand-in for the Google Mobile Ads SDK (not served): replaces zzew (placeholder).
package com.google.android.gms.ads.internal.client;

/** The placeholder a creator hands out when no ad service is there; it holds no ad. */
public class zzew {
}
