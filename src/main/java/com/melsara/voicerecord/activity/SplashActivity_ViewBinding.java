/*
 * Connects SplashActivity's two prompt buttons to their handlers with debouncing listeners. It
 * keeps each button so unbind can detach its listener, and unbind throws if called again.
 */
package com.melsara.voicerecord.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsara.voicerecord.R;

public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  private View viewCancel;

  private View viewOk;

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing button id makes construction fail, with the quoted method named in the error.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnCancelClicked'");
    viewCancel = view;
    // Debouncing keeps a quick double tap from starting the recorder or CreatePin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onBtnOkClicked'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Nulling target first guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners releases their reference to the captured activity.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewOk.setOnClickListener(null);
    viewOk = null;

    super.unbind();
  }
}
