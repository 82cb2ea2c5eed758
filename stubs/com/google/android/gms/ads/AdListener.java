/*
 * Stand-in for Google's ad listener (com.google.android.gms.ads.AdListener): a() an ad arrived,
 * b() none could be had.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }
}
