/*
 * Stand-in for Google's banner ad view (com.google.android.gms.ads.AdView). Ad services are not
 * rebuilt here: it delivers no ads, and every request reports that none could be had.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Fails at once here; the library requests an ad over the network.
        if (adListener != null) {
            adListener.b();
        }
    }

    // Destroys the ad view.
    public void c() {
        removeAllViews();
    }
}
