// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt: see FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    /** The email, or the Google id token, that names the account. */
    final String key;
    final String password;

    AuthCredential(String provider, String key, String password) {
        this.provider = provider;
        this.key = key;
        this.password = password;
    }

    public String getProvider() {
        return provider;
    }
}
