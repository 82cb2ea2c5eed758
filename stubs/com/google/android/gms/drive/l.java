/*
 * Stand-in for a Google Drive metadata buffer (com.google.android.gms.drive.l): the results of a
 * query; b() their count.
 */
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class l implements Iterable<k> {
    private final List<k> items;

    l(List<k> items) {
        this.items = items;
    }

    public int b() {
        return items.size();
    }

    @Override
    public Iterator<k> iterator() {
        return items.iterator();
    }
}
