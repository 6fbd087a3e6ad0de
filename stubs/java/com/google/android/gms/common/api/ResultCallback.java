// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
