// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;
}
