// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt: see FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
