/*
 * Stand-in for Google's sign-in entry (com.google.android.gms.auth.api.signin.a). Sign-in services
 * are not rebuilt here: the signed-in account is the one SignInActivity stored on this device.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class a {
    static final String EMAIL = "email";
    static final String SCOPES = "scopes";

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    // The sign-in client for these options.
    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c(activity, options);
    }

    // The signed-in account, or null.
    public static GoogleSignInAccount a(Context context) {
        SharedPreferences store = store(context);
        if (!store.contains(SCOPES)) {
            return null;
        }
        return new GoogleSignInAccount(store.getString(EMAIL, null),
                new HashSet<>(store.getStringSet(SCOPES, new HashSet<String>())));
    }
}
