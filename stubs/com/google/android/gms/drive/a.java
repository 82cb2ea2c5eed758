/*
 * Stand-in for Google Drive's entry (com.google.android.gms.drive.a). Drive, a storage server that
 * can't be had here, is replaced by a small drive kept in memory for the process (see i).
 */
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class a {
    // The scope of the files that the app creates.
    public static final String b = "https://www.googleapis.com/auth/drive.file";

    // The client whose a() requests a sync with the server.
    public static DriveClient a(Activity activity, GoogleSignInAccount account) {
        return new DriveClient();
    }

    // The client of the files and folders.
    public static i b(Activity activity, GoogleSignInAccount account) {
        return new i();
    }
}
