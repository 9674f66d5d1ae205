package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

/**
 * Parcel helpers for booleans, which travel as an int (1 = true, 0 = false).
 */
public class zzc {

    private zzc() {
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void a(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
