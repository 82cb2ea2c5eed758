/*
 * Stand-in for Google's sign-in options (GoogleSignInOptions) and their builder a: the scopes to
 * ask for, and whether the email is asked for. Sign-in services are not rebuilt here.
 */
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    // The default sign-in.
    public static final GoogleSignInOptions f = new GoogleSignInOptions(new ArrayList<String>(), false);

    final ArrayList<String> scopes;
    final boolean email;

    private GoogleSignInOptions(List<String> scopes, boolean email) {
        this.scopes = new ArrayList<>(scopes);
        this.email = email;
    }

    public static class a {
        private final List<String> scopes;
        private boolean email;

        public a(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            email = options.email;
        }

        // Asks for a scope.
        public a a(String scope) {
            scopes.add(scope);
            return this;
        }

        // Asks for the email.
        public a b() {
            email = true;
            return this;
        }

        // Builds the options.
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(scopes, email);
        }
    }
}
