/*
 * Sets up every activity that extends it once the subclass inflates its layout: ButterKnife binds
 * the annotated fields, then the banner ad is prepared. Subclasses must call setContentView before
 * touching any bound view. The ad view is optional in the layout, and the three colour fields are
 * filled by the same binding.
 */
package com.melsara.voicerecord.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsara.voicerecord.R;

public abstract class BaseActivity extends AppCompatActivity {
    @BindView(R.id.adView) AdView mAdView;

    @BindColor(R.color.colorPrimary) int mColorPrimary;
    @BindColor(R.color.colorPrimaryDark) int mColorPrimaryDark;
    @BindColor(R.color.colorAccent) int mColorAccent;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must come after inflation because the views it looks up only exist after
        // super.setContentView, and loadAd depends on mAdView being set here.
        ButterKnife.bind(this);
        loadAd();
    }

    // The banner stays hidden until an ad has been delivered.
    protected void loadAd() {
       // mAdView is null when the layout has no adView, and then no ad is requested at all.
       if (mAdView != null) {
           mAdView.setVisibility(View.GONE);
           mAdView.setAdListener(new AdListener() {
               @Override
               public void a() {
                   mAdView.setVisibility(View.VISIBLE);
               }

               @Override
               public void b() {
                   // In the b() callback, the view's c() is called before the banner is hidden
                   // again.
                   mAdView.c();
                   mAdView.setVisibility(View.GONE);
               }
           });
           mAdView.loadAd(
                   new AdRequest.Builder()
                           .b("B3EEABB8EE11C2BE770B684D95219ECB")
                           .b("8F1F546F7621C8AA2E97110B5EB7B8C7")
                           .b("2DFA0AFE7C0C9B7B32B869F3C5DEDA55")
                           .b("C74BBFDBAFA4820BA8C2953CCF73D736")
                           .build());
       }
    }
}
