/*
 * Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest) and its builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        // Adds a test device id.
        public Builder b(String deviceId) {
            // The id is dropped here; the library's builder records it as a test device.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
