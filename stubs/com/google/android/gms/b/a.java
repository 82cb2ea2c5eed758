/*
 * Stand-in for Google's task continuation (com.google.android.gms.b.a).
 */
package com.google.android.gms.b;

public interface a<T, R> {
    R a(f<T> task) throws Exception;
}
