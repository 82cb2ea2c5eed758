/*
 * Stand-in for Google's task success listener (com.google.android.gms.b.d).
 */
package com.google.android.gms.b;

public interface d<T> {
    void a(T result);
}
