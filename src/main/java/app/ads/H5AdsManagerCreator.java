/*
 * Builds an H5 ads manager from a context, an x80 value and an OnH5AdsEventListener, all stored by
 * the constructor. Both creation methods wrap the context in an ObjectWrapper and the listener in
 * a new f40 on each call. createFromClient hands these, with 242402000, to zzce.zzk.
 * createFromDynamite loads the class named DynamiteH5AdsManagerCreatorImpl through zzq.zzb with
 * n40::C0, casts it to o40 and calls P0 with the same arguments. getFallback returns a new s40 on
 * each call.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.h5.OnH5AdsEventListener;
import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.util.client.zzp;
import com.google.android.gms.ads.internal.util.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import jb.f40;
import jb.n40;
import jb.o40;
import jb.s40;
import jb.x80;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class H5AdsManagerCreator extends ClientApiCreator {
    public final Context context;
    public final x80 config;
    public final OnH5AdsEventListener listener;

    /**
     * The versionInfoParcel argument is what ends up in the config field.
     */
    public H5AdsManagerCreator(zzaw clientApi, Context context, x80 versionInfoParcel, OnH5AdsEventListener onH5AdsEventListener) {
        this.context = context;
        this.config = versionInfoParcel;
        this.listener = onH5AdsEventListener;
    }

    @NonNull
    @Override
    public final Object getFallback() {
        return new s40();
    }

    @Override
    public final Object createFromClient(zzce creator) throws RemoteException {
        IObjectWrapper objectWrapper = ObjectWrapper.wrap(this.context);
        return creator.zzk(
            objectWrapper, this.config, 242402000, new f40(listener));
    }

    @Nullable
    @Override
    public final Object createFromDynamite() throws RemoteException {
        IObjectWrapper objectWrapper = ObjectWrapper.wrap(this.context);
        try {
            return ((o40) zzq.zzb(this.context, "com.google.android.gms.ads.DynamiteH5AdsManagerCreatorImpl", n40::C0))
                .P0(objectWrapper, this.config, 242402000, new f40(this.listener));
        } catch (zzp | RemoteException | NullPointerException unused) {
            // Loader failures (zzp), remote failures and NullPointerException all end in null with
            // nothing reported, unlike the ad overlay creator.
            return null;
        }
    }
}
