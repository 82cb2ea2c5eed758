/*
 * Adds lookups for CreatePin's three required views on top of the base binding. unbind clears them
 * and then calls the base unbind so the ad view is released too. Its own target field lets this
 * level detect a repeated unbind.
 */
package com.melsara.voicerecord.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.widget.DialpadView;
import com.melsara.voicerecord.widget.PasscodeView;

public class CreatePin_ViewBinding extends BaseActivity_ViewBinding {
  private CreatePin target;

  public CreatePin_ViewBinding(CreatePin target, View source) {
    // The base constructor runs first, so the ad view and colours are bound before these views.
    super(target, source);

    this.target = target;

    // Required lookups fail when the layout lacks the view, unlike the optional ad view.
    target.tvLockIntro = Utils.findRequiredViewAsType(source, R.id.tv_lock_intro, "field 'tvLockIntro'", TextView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
  }

  @Override
  public void unbind() {
    CreatePin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLockIntro = null;
    target.passcodeView = null;
    target.dialpadView = null;

    super.unbind();
  }
}
