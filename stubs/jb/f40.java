// Stand-in for the Google Mobile Ads SDK (not served): replaces jb.f40 (H5 event relay).
package jb;

import com.google.android.gms.ads.h5.OnH5AdsEventListener;

public final class f40 {
    public final OnH5AdsEventListener listener;

    public f40(OnH5AdsEventListener listener) {
        this.listener = listener;
    }
}
