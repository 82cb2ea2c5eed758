/*
 * Stand-in for Google's sign-in client (com.google.android.gms.auth.api.signin.c): a() the
 * intent of the interactive sign-in, b() silent sign-in, which succeeds only with a stored
 * account, c() sign-out, which forgets it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.b.f;

public class c {
    private final Activity activity;
    private final GoogleSignInOptions options;

    c(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent a() {
        return new Intent(activity, SignInActivity.class)
                .putStringArrayListExtra(a.SCOPES, options.scopes)
                .putExtra(a.EMAIL, options.email);
    }

    public f<GoogleSignInAccount> b() {
        GoogleSignInAccount account = a.a(activity);
        return account != null ? f.forResult(account)
                : f.<GoogleSignInAccount>forException(new IllegalStateException("Sign in required"));
    }

    public f<Void> c() {
        a.store(activity).edit().clear().apply();
        return f.forResult(null);
    }
}
