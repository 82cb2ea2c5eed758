/*
 * Stand-in for Google Drive's client: a() requests a sync, which the in-memory drive never owes.
 */
package com.google.android.gms.drive;

import com.google.android.gms.b.f;

public class DriveClient {

    public f<Void> a() {
        return f.forResult(null);
    }
}
