// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Accounts
// live in memory: anonymous ones, email with password, and Google ones named by their id token.
// A wrong password, an unknown user, an email in use and a credential in use fail with their
// error codes.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    static <T> Task<T> fail(String errorCode, String message) {
        return Tasks.forException(new FirebaseAuthException(errorCode, message));
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        current = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            listener.onAuthStateChanged(this);
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * Unlike the real class, signing out here does not notify the auth state listeners.
     */
    public void signOut() {
        current = null;
    }

    /** The user that holds the account the credential names, or null. */
    FirebaseUser holder(AuthCredential credential) {
        for (FirebaseUser user : users) {
            if (credential.key.equals(user.links.get(credential.provider)))
                return user;
        }
        return null;
    }

    void remove(FirebaseUser user) {
        users.remove(user);
        if (current == user)
            current = null;
    }

    private FirebaseUser newUser(boolean anonymous) {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), anonymous);
        users.add(user);
        return user;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(newUser(true));
    }

    /**
     * No check is made for a weak password or a badly formed email, which the real service rejects
     * with their own error codes.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (holder(credential) != null)
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        FirebaseUser user = newUser(false);
        user.link(credential);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** A Google credential that no user holds yet makes a new user. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = holder(credential);
        if (credential.password != null) {
            if (user == null)
                return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
            if (!credential.password.equals(user.password))
                return fail("ERROR_WRONG_PASSWORD", "The password is invalid.");
        } else if (user == null) {
            // Any string is accepted as a Google id token, while the real service verifies the
            // token before signing in.
            user = newUser(false);
            user.link(credential);
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (holder(EmailAuthProvider.getCredential(email, "")) == null)
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        return Tasks.forResult(null);
    }
}
