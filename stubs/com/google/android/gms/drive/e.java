/*
 * Stand-in for a Google Drive file (com.google.android.gms.drive.e) of the in-memory drive.
 */
package com.google.android.gms.drive;

public class e extends DriveResource {

    e(String id) {
        super(id);
    }
}
