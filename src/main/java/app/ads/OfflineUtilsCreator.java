/*
 * Builds an offline utilities object from a context and an x80 config stored by the constructor.
 * createFromClient hands the wrapped context, the config and 242402000 to zzce.zzl.
 * createFromDynamite loads the class named DynamiteOfflineUtilsCreatorImpl through zzq.zzb with
 * vc0::C0, casts it to wc0 and calls F with the same three values. getFallback always returns null
 * and, unlike the ad creators, calls no zzaw.i first.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.util.client.zzp;
import com.google.android.gms.ads.internal.util.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import jb.vc0;
import jb.wc0;
import jb.x80;

import androidx.annotation.Nullable;

public final class OfflineUtilsCreator extends ClientApiCreator {
  public final Context context;
  public final x80 config;

  public OfflineUtilsCreator(zzaw clientApi, Context context, x80 config) {
    this.context = context;
    this.config = config;
  }

  @Override
  @Nullable
  public final Object getFallback() {
    return null;
  }

  @Override
  public final Object createFromClient(zzce creator) throws RemoteException {
    return creator.zzl(ObjectWrapper.wrap(context), this.config, 242402000);
  }

  @Override
  @Nullable
  public final Object createFromDynamite() throws RemoteException {
    IObjectWrapper objectWrapper = ObjectWrapper.wrap(context);
    try {
      return ((wc0)
                  zzq.zzb(
                      context,
                      "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl",
                      vc0::C0))
              .F(objectWrapper, this.config, 242402000);
    } catch (zzp | RemoteException | NullPointerException e) {
      // Caught failures are swallowed without reporting, so a caller gets the same null that
      // getFallback gives.
      return null;
    }
  }
}
