/*
 * Client proxy for the IAdvertisingIdService Binder interface, built on zza's E_ and a(int,
 * Parcel). Each method sends one transaction code (1, 2 or 6) and reads one value from the reply,
 * using readString or zzc.a. It then recycles the reply, since zza leaves that to the caller.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {
    zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // com.google.android.gms.internal.ads_identifier.zze
    public final String a() throws RemoteException {
        // Code 1 sends only the interface token and reads back a single string.
        Parcel transact = a(1, E_());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zze
    public final boolean a(boolean z) throws RemoteException {
        Parcel createParcel = E_();
        zzc.a(createParcel, true);
        Parcel transact = a(2, createParcel);
        boolean result = zzc.a(transact);
        transact.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zze
    public final boolean b() throws RemoteException {
        Parcel transact = a(6, E_());
        boolean result = zzc.a(transact);
        transact.recycle();
        return result;
    }
}
