/*
 * Fills BaseActivity's annotated fields: the constructor looks up the optional ad view and
 * resolves three colours from the source view's context, and unbind drops the view reference.
 * Subclass bindings call this constructor first and this unbind last.
 */
package com.melsara.voicerecord.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.melsara.voicerecord.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // An optional lookup, so a layout without adView leaves the field null instead of failing.
    target.mAdView = Utils.findOptionalViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);

    Context context = source.getContext();
    target.mColorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.mColorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
    target.mColorAccent = ContextCompat.getColor(context, R.color.colorAccent);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The colour ints are left in place, and only the view reference is released.
    target.mAdView = null;
  }
}
