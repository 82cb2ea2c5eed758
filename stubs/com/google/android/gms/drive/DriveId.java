/*
 * Stand-in for a Google Drive id: a() as a file, b() as a folder, c() as a resource.
 */
package com.google.android.gms.drive;

public class DriveId {
    private final String id;

    DriveId(String id) {
        this.id = id;
    }

    public e a() {
        return new e(id);
    }

    public f b() {
        return new f(id);
    }

    public DriveResource c() {
        return new DriveResource(id);
    }
}
