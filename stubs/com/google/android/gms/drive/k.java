/*
 * Stand-in for Google Drive metadata (com.google.android.gms.drive.k): one file or folder of the
 * in-memory drive. a() its id, b() its title, c() whether it is trashed.
 */
package com.google.android.gms.drive;

public class k {
    final String id;
    final String parentId;
    String title;
    String mimeType;
    boolean trashed;
    boolean starred;
    byte[] bytes = new byte[0];

    k(String id, String parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public DriveId a() {
        return new DriveId(id);
    }

    public String b() {
        return title;
    }

    public boolean c() {
        return trashed;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isStarred() {
        return starred;
    }
}
