// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account, made by the stand-in
// from the device (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, Set<Scope> grantedScopes) {
        this.id = id;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return "idtoken-" + id;
    }

    public String getDisplayName() {
        return "Test " + id;
    }

    public String getEmail() {
        return id + "@example.com";
    }

    public boolean isExpired() {
        return false;
    }
}
