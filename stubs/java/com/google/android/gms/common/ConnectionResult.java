// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
