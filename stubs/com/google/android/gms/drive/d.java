/*
 * Stand-in for Google Drive contents (com.google.android.gms.drive.d): b() reads a file's bytes,
 * c() writes the bytes of a new file.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class d {
    private final byte[] bytes;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    d(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream b() {
        return new ByteArrayInputStream(bytes);
    }

    public OutputStream c() {
        return output;
    }
}
