// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
// The stand-in's results are ready when handed out.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
