/*
 * Stand-in for Google's sign-in screen. Sign-in services are not rebuilt here: it signs in the
 * device's first Google account with the requested scopes, stores it and finishes with RESULT_OK,
 * or with RESULT_CANCELED when the device has no Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            a.store(this).edit()
                    .putString(a.EMAIL, getIntent().getBooleanExtra(a.EMAIL, false) ? accounts[0].name : null)
                    .putStringSet(a.SCOPES, new HashSet<>(getIntent().getStringArrayListExtra(a.SCOPES)))
                    .apply();
            setResult(RESULT_OK);
        }
        finish();
    }
}
