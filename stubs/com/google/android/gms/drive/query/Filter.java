/*
 * Stand-in for a Google Drive query filter, evaluated on the in-memory drive's metadata.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.k;

public interface Filter {
    boolean matches(k metadata);
}
