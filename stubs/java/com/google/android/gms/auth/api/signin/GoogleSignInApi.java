// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The account signed in on this device, as a silent sign-in finds it. */
    private GoogleSignInAccount deviceAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** The sign-in screen's answer for an account, as the host hands it back. */
    public static Intent accountResult(String id, String email, String displayName) {
        return new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", displayName);
    }

    /** No account in the answer is a cancelled sign-in. */
    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        String id = data.getStringExtra("id");
        deviceAccount = new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("displayName"), "id-token-" + id);
        return new GoogleSignInResult(deviceAccount, new Status(Status.SUCCESS));
    }

    public synchronized PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (deviceAccount == null)
            return new PendingResult<>(new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
        return new PendingResult<>(new GoogleSignInResult(deviceAccount, new Status(Status.SUCCESS)));
    }

    public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        deviceAccount = null;
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
