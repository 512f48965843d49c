/*
 * Builds a signal generator from a context and an x80 config stored by the constructor.
 * createFromClient hands the wrapped context, the config and 242402000 to zzce.zzp.
 * createFromDynamite loads the class named DynamiteSignalGeneratorCreatorImpl through zzq.zzb with
 * wi0::C0, casts it to xi0 and calls F with the same three values. getFallback always returns null
 * and calls nothing else.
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

import jb.wi0;
import jb.x80;
import jb.xi0;

import androidx.annotation.Nullable;

public final class SignalGeneratorCreator extends ClientApiCreator {
  public final Context context;
  public final x80 config;

  public SignalGeneratorCreator(zzaw clientApi, Context context, x80 config) {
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
    return creator.zzp(ObjectWrapper.wrap(context), this.config, 242402000);
  }

  @Override
  @Nullable
  public final Object createFromDynamite() throws RemoteException {
    IObjectWrapper objectWrapper = ObjectWrapper.wrap(context);
    try {
      return ((xi0)
                  zzq.zzb(
                      context,
                      "com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl",
                      wi0::C0))
              .F(objectWrapper, this.config, 242402000);
    } catch (zzp | RemoteException | NullPointerException e) {
      // Loader, remote and null-pointer failures all end in null with nothing reported, the same
      // result getFallback gives.
      return null;
    }
  }
}
