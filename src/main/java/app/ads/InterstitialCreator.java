/*
 * Builds an interstitial ad object from a context, ad size, ad unit id and x80 config, all stored
 * once by the constructor. createFromClient passes them to zzce.zze, with the context in an
 * ObjectWrapper and the fixed value 242402000 last. createFromDynamite passes the bare context and
 * the same values to zza on zzaw.b(clientApi). getFallback calls zzaw.i with the tag
 * "interstitial" and returns a new zzew.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;

import jb.x80;

public final class InterstitialCreator extends ClientApiCreator {
  public final Context context;
  public final zzq adSize;
  public final String adUnitId;
  public final x80 config;
  public final zzaw clientApi;

  public InterstitialCreator(
      zzaw clientApi, Context context, zzq adSize, String adUnitId, x80 config) {
    this.context = context;
    this.adSize = adSize;
    this.adUnitId = adUnitId;
    this.config = config;
    this.clientApi = clientApi;
  }

  @Override
  public final Object getFallback() {
    zzaw.i(context, "interstitial");
    return new zzew();
  }

  @Override
  public final Object createFromClient(zzce creator) throws RemoteException {
    return creator.zze(
        ObjectWrapper.wrap(context),
        this.adSize,
        this.adUnitId,
        this.config,
        242402000);
  }

  @Override
  public final Object createFromDynamite() throws RemoteException {
    // The trailing 2 is the only argument that sets this call apart from the banner, app-open and
    // search creators.
    return zzaw.b(clientApi).zza(context, this.adSize, this.adUnitId, this.config, 2);
  }
}
