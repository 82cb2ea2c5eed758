/*
 * Stand-in for Google's signed-in account (GoogleSignInAccount): c() the email, l() the granted
 * scopes.
 */
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final Set<String> scopes;

    GoogleSignInAccount(String email, Set<String> scopes) {
        this.email = email;
        this.scopes = scopes;
    }

    public String c() {
        return email;
    }

    public Set<String> l() {
        return scopes;
    }
}
