/*
 * Connects Settings to its inflated layout. The constructor looks up required views, fills the
 * toolbar and switch fields, and gives each preference row a debouncing listener that forwards to
 * Settings.onClick. Every clickable view is also kept in a field so unbind can detach its listener
 * later. unbind clears these references before the base binding releases its own, and a second
 * call throws.
 */
package com.melsara.voicerecord.activity;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsara.voicerecord.R;

public class Settings_ViewBinding extends BaseActivity_ViewBinding {
  private Settings target;

  private View viewMoreApps;

  private View viewRateApp;

  private View viewShareApp;

  private View viewAboutApp;

  private View viewPrivacyPolicy;

  private View viewPinProtection;

  public Settings_ViewBinding(final Settings target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Construction fails if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mScPinProtection = Utils.findRequiredViewAsType(source, R.id.sc_pin_protection, "field 'mScPinProtection'", SwitchCompat.class);
    // One local is reused for each row, while the field copy is what unbind needs later.
    view = Utils.findRequiredView(source, R.id.pref_more_apps, "method 'onClick'");
    viewMoreApps = view;
    // The debouncing listener suppresses a click that comes right after another, so a quick double
    // tap doesn't run the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six rows forward to the same method, which picks the action from v.getId().
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_rate_app, "method 'onClick'");
    viewRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_share_app, "method 'onClick'");
    viewShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_about_app, "method 'onClick'");
    viewAboutApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_pref, "method 'onClick'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_pin_protection, "method 'onClick'");
    viewPinProtection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    Settings target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mScPinProtection = null;

    // Removing the listeners drops the anonymous classes' reference to the captured target
    // activity.
    viewMoreApps.setOnClickListener(null);
    viewMoreApps = null;
    viewRateApp.setOnClickListener(null);
    viewRateApp = null;
    viewShareApp.setOnClickListener(null);
    viewShareApp = null;
    viewAboutApp.setOnClickListener(null);
    viewAboutApp = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
    viewPinProtection.setOnClickListener(null);
    viewPinProtection = null;

    // The base binding is released last, after this subclass's own references.
    super.unbind();
  }
}
