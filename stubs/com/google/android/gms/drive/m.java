/*
 * Stand-in for a Google Drive metadata change set (com.google.android.gms.drive.m) and its builder
 * m.a: b(title), a(mimeType), a(starred), a() builds. Unset values are left unchanged.
 */
package com.google.android.gms.drive;

public class m {
    final String title;
    final String mimeType;
    final Boolean starred;

    private m(String title, String mimeType, Boolean starred) {
        this.title = title;
        this.mimeType = mimeType;
        this.starred = starred;
    }

    void applyTo(k metadata) {
        if (title != null) metadata.title = title;
        if (mimeType != null) metadata.mimeType = mimeType;
        if (starred != null) metadata.starred = starred;
    }

    public static class a {
        private String title;
        private String mimeType;
        private Boolean starred;

        public a b(String title) {
            this.title = title;
            return this;
        }

        public a a(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public a a(boolean starred) {
            this.starred = starred;
            return this;
        }

        public m a() {
            return new m(title, mimeType, starred);
        }
    }
}
