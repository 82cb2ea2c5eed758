/*
 * Stand-in for Google Drive's searchable fields (com.google.android.gms.drive.query.b): a title,
 * b mime type, c trashed, f starred.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.k;

public final class b {
    public static final b a = new b(0);
    public static final b b = new b(1);
    public static final b c = new b(2);
    public static final b f = new b(3);

    private final int field;

    private b(int field) {
        this.field = field;
    }

    Object valueOf(k metadata) {
        switch (field) {
            case 0: return metadata.b();
            case 1: return metadata.getMimeType();
            case 2: return metadata.c();
            default: return metadata.isStarred();
        }
    }
}
