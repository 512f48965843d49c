/*
 * Builds an ad overlay object for an Activity through three overrides of ClientApiCreator that
 * share the activity and clientApi fields set once by the constructor. createFromClient wraps the
 * activity in an ObjectWrapper and hands it to zzm on the given zzce. createFromDynamite calls
 * bw.a on the activity, then branches on the Boolean read for bw.O9 through zzba.zzc().
 * getFallback only calls zzaw.i with the tag "ad_overlay" and always returns null.
 */
package app.ads;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.util.client.zzp;
import com.google.android.gms.ads.internal.util.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import jb.bw;
import jb.cd0;
import jb.dd0;
import jb.de0;
import jb.sv;
import jb.zc0;

import androidx.annotation.Nullable;

public final class AdOverlayCreator extends ClientApiCreator {

  public final Activity activity;
  public final zzaw clientApi;

  public AdOverlayCreator(zzaw clientApi, Activity activity) {
    this.activity = activity;
    this.clientApi = clientApi;
  }

  @Override
  @Nullable
  public final Object getFallback() {
    zzaw.i(activity, "ad_overlay");
    return null;
  }

  @Override
  public final Object createFromClient(zzce creator) throws RemoteException {
    return creator.zzm(ObjectWrapper.wrap(activity));
  }

  @Override
  @Nullable
  public final Object createFromDynamite() throws RemoteException {
    bw.a(activity);
    final sv flag = bw.O9;
    // When true, the class named ChimeraAdOverlayCreatorImpl is loaded through zzq.zzb, cast to
    // dd0, and its zze result is passed through zc0.zzI; otherwise zzaw.f(clientApi) builds the
    // object from the activity.
    if ((Boolean) zzba.zzc().a(flag)) {
      try {
        IObjectWrapper objectWrapper = ObjectWrapper.wrap(activity);
        return zc0.zzI(((dd0) zzq
                .zzb(
                    activity,
                        "com.google.android.gms.ads.ChimeraAdOverlayCreatorImpl",
                        cd0::C0))
            .zze(objectWrapper));
      } catch (zzp | RemoteException | NullPointerException e) {
        // All three caught failures end in null, after the exception is passed on, tagged
        // ClientApiBroker.createAdOverlay, to the object that zzaw.g returns.
        zzaw.h(clientApi, de0.c(activity.getApplicationContext()));
        zzaw.g(clientApi).a(e, "ClientApiBroker.createAdOverlay");
        return null;
      }
    } else {
      return zzaw.f(clientApi).c(activity);
    }
  }
}
