package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The advertising id service as seen by its client proxy (zzg): a() reads the id, a(boolean)
 * asks whether ad tracking is limited, b() whether the id is provided.
 */
public interface zze extends IInterface {

    String a() throws RemoteException;

    boolean a(boolean z) throws RemoteException;

    boolean b() throws RemoteException;
}
