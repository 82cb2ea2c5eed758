/*
 * Stand-in for a Google Drive resource: a file or a folder of the in-memory drive, by its id.
 */
package com.google.android.gms.drive;

public class DriveResource {
    final String id;

    DriveResource(String id) {
        this.id = id;
    }
}
