// Stand-in for the Google Mobile Ads SDK (not served): replaces zzq (ad size parcel).
package com.google.android.gms.ads.internal.client;

public class zzq {
}
