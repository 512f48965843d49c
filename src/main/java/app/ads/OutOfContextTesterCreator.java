/*
 * Builds an out-of-context tester from a context and an x80 config stored by the constructor. Both
 * creation methods first call bw.a on the context and read the Boolean for bw.A8 through
 * zzba.zzc(); when it is false, each returns null without calling anything else. createFromClient
 * otherwise calls zzce.zzh with the wrapped context, the config and 242402000. createFromDynamite
 * loads the class named DynamiteOutOfContextTesterCreatorImpl through zzq.zzb with a new zzab,
 * casts it to zzdk and calls zze with the same values. getFallback calls zzaw.i with
 * "out_of_context_tester" and returns null.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzab;
import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzdk;
import com.google.android.gms.ads.internal.util.client.zzp;
import com.google.android.gms.ads.internal.util.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import jb.bw;
import jb.de0;
import jb.sv;
import jb.x80;

import androidx.annotation.Nullable;

public final class OutOfContextTesterCreator extends ClientApiCreator {
  public final Context context;
  public final x80 config;

  public OutOfContextTesterCreator(zzaw clientApi, Context context, x80 config) {
    this.context = context;
    this.config = config;
  }

  @Override
  @Nullable
  public final Object getFallback() {
    zzaw.i(context, "out_of_context_tester");
    return null;
  }

  @Override
  @Nullable
  public final Object createFromClient(zzce creator) throws RemoteException {
    IObjectWrapper objectWrapper = ObjectWrapper.wrap(context);
    bw.a(context);
    final sv flag = bw.A8;
    if (!((Boolean) zzba.zzc().a(flag))) {
      return null;
    }

    return creator.zzh(objectWrapper, this.config, 242402000);
  }

  @Override
  @Nullable
  public final Object createFromDynamite() throws RemoteException {
    IObjectWrapper objectWrapper = ObjectWrapper.wrap(context);
    bw.a(context);
    final sv flag = bw.A8;
    if (!((Boolean) zzba.zzc().a(flag))) {
      return null;
    }

    try {
      return ((zzdk)
                  zzq.zzb(
                          context,
                          "com.google.android.gms.ads.DynamiteOutOfContextTesterCreatorImpl",
                          new zzab()))
              .zze(objectWrapper, this.config, 242402000);
    } catch (zzp | RemoteException | NullPointerException e) {
      // Unlike the offline and signal creators, a caught failure is reported through
      // de0.c(context) with the tag ClientApiBroker.getOutOfContextTester before null is returned.
      de0.c(context).a(e, "ClientApiBroker.getOutOfContextTester");
      return null;
    }

  }
}
