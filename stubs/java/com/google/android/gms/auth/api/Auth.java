// Stand-in for Google Play services' sign-in and games, which are not rebuilt here. Play services
// are there; the sign-in screen is the host's: its answer is the intent the host hands back,
// carrying the account (GoogleSignInApi.accountResult makes one). Games calls are kept in memory
// and the games screens are intents to start.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
