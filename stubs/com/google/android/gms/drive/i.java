/*
 * Stand-in for Google Drive's resource client (com.google.android.gms.drive.i). Drive, a storage
 * server that can't be had here, is replaced by a drive kept in memory for the process: a root
 * folder, folders and files with their title, mime type, trashed and starred flags and bytes.
 * Every call does its work at once and returns a finished task.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class i {
    private static final Map<String, k> drive = new LinkedHashMap<>();
    private static int nextId;

    static {
        k root = new k("root", null);
        root.title = "My Drive";
        drive.put(root.id, root);
    }

    private static com.google.android.gms.b.f<k> find(DriveResource resource) {
        k metadata = drive.get(resource.id);
        return metadata != null ? com.google.android.gms.b.f.forResult(metadata)
                : com.google.android.gms.b.f.<k>forException(new IllegalArgumentException("No such resource " + resource.id));
    }

    private static k add(String parentId, m changeSet) {
        k metadata = new k("id" + (++nextId), parentId);
        changeSet.applyTo(metadata);
        drive.put(metadata.id, metadata);
        return metadata;
    }

    // The root folder.
    public com.google.android.gms.b.f<f> a() {
        return com.google.android.gms.b.f.forResult(new f("root"));
    }

    // The children of the folder that match the query.
    public com.google.android.gms.b.f<l> a(f folder, Query query) {
        synchronized (drive) {
            List<k> found = new ArrayList<>();
            for (k metadata : drive.values()) {
                if (folder.id.equals(metadata.parentId) && query.matches(metadata)) {
                    found.add(metadata);
                }
            }
            return com.google.android.gms.b.f.forResult(new l(found));
        }
    }

    // Creates a folder in the folder.
    public com.google.android.gms.b.f<f> a(f folder, m changeSet) {
        synchronized (drive) {
            return com.google.android.gms.b.f.forResult(new f(add(folder.id, changeSet).id));
        }
    }

    // New contents to write a file with.
    public com.google.android.gms.b.f<d> b() {
        return com.google.android.gms.b.f.forResult(new d(new byte[0]));
    }

    // Creates a file with the contents in the folder.
    public com.google.android.gms.b.f<e> a(f folder, m changeSet, d contents) {
        synchronized (drive) {
            k metadata = add(folder.id, changeSet);
            metadata.bytes = contents.output.toByteArray();
            return com.google.android.gms.b.f.forResult(new e(metadata.id));
        }
    }

    // Opens the file's contents; this drive keeps no other mode than reading.
    public com.google.android.gms.b.f<d> a(e file, int mode) {
        synchronized (drive) {
            k metadata = drive.get(file.id);
            return metadata != null ? com.google.android.gms.b.f.forResult(new d(metadata.bytes))
                    : com.google.android.gms.b.f.<d>forException(new IllegalArgumentException("No such file " + file.id));
        }
    }

    // Discards contents that were opened.
    public com.google.android.gms.b.f<Void> a(d contents) {
        return com.google.android.gms.b.f.forResult(null);
    }

    // Deletes the file.
    public com.google.android.gms.b.f<Void> a(e file) {
        synchronized (drive) {
            return drive.remove(file.id) != null ? com.google.android.gms.b.f.<Void>forResult(null)
                    : com.google.android.gms.b.f.<Void>forException(new IllegalArgumentException("No such file " + file.id));
        }
    }

    // Updates the resource's metadata.
    public com.google.android.gms.b.f<k> a(DriveResource resource, m changeSet) {
        synchronized (drive) {
            com.google.android.gms.b.f<k> task = find(resource);
            if (task.getException() == null) {
                changeSet.applyTo(task.b());
            }
            return task;
        }
    }
}
