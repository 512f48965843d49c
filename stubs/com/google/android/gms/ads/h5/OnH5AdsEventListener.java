// Stand-in for the Google Mobile Ads SDK (not served): replaces OnH5AdsEventListener.
package com.google.android.gms.ads.h5;

/** The app's listener for H5 ad events; this stand-in serves no ads, so no event is ever sent. */
public interface OnH5AdsEventListener {
}
