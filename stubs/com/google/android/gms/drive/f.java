/*
 * Stand-in for a Google Drive folder (com.google.android.gms.drive.f) of the in-memory drive.
 */
package com.google.android.gms.drive;

public class f extends DriveResource {

    f(String id) {
        super(id);
    }
}
