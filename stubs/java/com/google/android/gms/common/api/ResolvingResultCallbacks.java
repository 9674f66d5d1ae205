// Stand-in for com.google.android.gms.common.api.ResolvingResultCallbacks (Google Play services
// base). A successful result goes to onSuccess; the stand-in has no resolutions, so any failure
// goes to onUnresolvableFailure.
package com.google.android.gms.common.api;

import android.app.Activity;

public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {
    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
    }

    @Override
    public final void onResult(R result) {
        Status status = result.getStatus();
        if (status.isSuccess())
            onSuccess(result);
        else
            onFailure(status);
    }

    public final void onFailure(Status status) {
        onUnresolvableFailure(status);
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);
}
