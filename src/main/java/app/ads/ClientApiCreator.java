/*
 * Declares three ways a subclass supplies its object. Callers choose among them, and every path
 * returns a plain Object that the caller must cast.
 */
package app.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzce;

/**
 * Base of the ad-service creators: each builds its object through a fallback, a client creator,
 * or a dynamically loaded module.
 */
public abstract class ClientApiCreator {

    /** What callers get when neither creation path is available. */
    public abstract Object getFallback();

    public abstract Object createFromClient(zzce creator) throws RemoteException;

    public abstract Object createFromDynamite() throws RemoteException;
}
