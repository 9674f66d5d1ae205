// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base; the
// Play services app is a host these machines lack). Only the constant the project reads.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
