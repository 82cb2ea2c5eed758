/*
 * Stand-in for Google's task helpers (com.google.android.gms.b.i): a(tasks) completes when all the
 * given tasks have, and fails when one of them failed.
 */
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class i {

    public static f<Void> a(Collection<? extends f> tasks) {
        final f<Void> all = new f<>();
        final List<f> list = new ArrayList<f>(tasks);
        final int[] remaining = {list.size()};
        Runnable done = new Runnable() {
            @Override
            public void run() {
                synchronized (remaining) {
                    if (--remaining[0] > 0) {
                        return;
                    }
                }
                for (f task : list) {
                    if (task.getException() != null) {
                        // Passes on the first failure as it is; the library's whenAll wraps it in
                        // an ExecutionException.
                        all.setException(task.getException());
                        return;
                    }
                }
                all.setResult(null);
            }
        };
        if (list.isEmpty()) {
            all.setResult(null);
        }
        for (f task : list) {
            task.whenComplete(done);
        }
        return all;
    }
}
