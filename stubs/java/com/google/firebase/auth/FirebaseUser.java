// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt: see FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser {
    private final String uid;
    private boolean anonymous;
    private String email;
    String password;
    /** Linked providers, each with the key (email or Google id token) that names the account. */
    final Map<String, String> links = new LinkedHashMap<>();

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (final String provider : links.keySet()) {
            data.add(new UserInfo() {
                public String getProviderId() {
                    return provider;
                }
            });
        }
        return data;
    }

    void link(AuthCredential credential) {
        links.put(credential.provider, credential.key);
        anonymous = false;
        if (credential.password != null) {
            email = credential.key;
            password = credential.password;
        }
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (links.containsKey(credential.provider))
            return FirebaseAuth.fail("ERROR_PROVIDER_ALREADY_LINKED", "This provider is already linked.");
        if (FirebaseAuth.getInstance().holder(credential) != null)
            return FirebaseAuth.fail(credential.password != null ? "ERROR_EMAIL_ALREADY_IN_USE" : "ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account.");
        link(credential);
        return Tasks.forResult(new AuthResult(this));
    }

    public Task<AuthResult> unlink(String provider) {
        if (links.remove(provider) == null)
            return FirebaseAuth.fail("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
        if (EmailAuthProvider.PROVIDER_ID.equals(provider)) {
            email = null;
            password = null;
        }
        return Tasks.forResult(new AuthResult(this));
    }

    /**
     * Always succeeds in this stub, while the real call can fail with ERROR_REQUIRES_RECENT_LOGIN.
     */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }
}
