// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services base).
// The stand-in remote calls hand back an implementation that delivers on the main looper.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
