/*
 * Builds a search ad object from a context, ad size and ad unit id stored by the constructor.
 * Unlike the other size-based creators, it carries no x80 config. createFromClient calls zzce.zzf
 * with only the wrapped context, the size, the unit id and 242402000. createFromDynamite passes
 * null in the config position of zza on zzaw.b(clientApi). getFallback calls zzaw.i with "search"
 * and returns a new zzew.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class SearchCreator extends ClientApiCreator {
  public final Context context;
  public final zzq adSize;
  public final String adUnitId;
  public final zzaw clientApi;

  public SearchCreator(
      zzaw clientApi, Context context, zzq adSize, String adUnitId) {
    this.context = context;
    this.adSize = adSize;
    this.adUnitId = adUnitId;
    this.clientApi = clientApi;
  }

  @Override
  public final Object getFallback() {
    zzaw.i(context, "search");
    return new zzew();
  }

  @Override
  public final Object createFromClient(zzce creator) throws RemoteException {
    return creator.zzf(
        ObjectWrapper.wrap(context),
        this.adSize,
        this.adUnitId,
        242402000);
  }

  @Override
  public final Object createFromDynamite() throws RemoteException {
    // The trailing 3 is the only argument that sets this call apart from the banner, interstitial
    // and app-open creators.
    return zzaw.b(clientApi).zza(context, this.adSize, this.adUnitId, null, 3);
  }
}
