/*
 * Connects VoiceRecorder's fields and click handlers to its layout. The constructor finds each
 * required view by id, casts it to its field's type and stores it in the activity. The five
 * buttons get debounced listeners that call the matching handlers, and each button view is also
 * kept here so its listener can be detached later. unbind clears the activity's fields and those
 * listeners, then the base binding's, and may run only once.
 */
package com.melsara.voicerecord.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nvp.widget.MarqueeTextView;
import com.melsara.voicerecord.R;

public class VoiceRecorder_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private VoiceRecorder target;

  private View viewSettingsRestart;

  private View viewRecordPause;

  private View viewListStop;

  private View viewShare;

  private View viewDelete;

  public VoiceRecorder_ViewBinding(final VoiceRecorder target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each button, carrying the found view through the cast, the saved field and the
    // listener.
    View view;
    target.mRecordNameTextView = Utils.findRequiredViewAsType(source, R.id.record_name, "field 'mRecordNameTextView'", MarqueeTextView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentLayout'", RelativeLayout.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusView'", TextView.class);
    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimerView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_settings_restart, "field 'mBtnSettingsRestart' and method 'toggleSettingsRestart'");
    target.mBtnSettingsRestart = Utils.castView(view, R.id.btn_settings_restart, "field 'mBtnSettingsRestart'", ImageButton.class);
    viewSettingsRestart = view;
    // A debouncing listener drops taps that arrive too soon after the last one, so a quick double
    // tap does not toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleSettingsRestart();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_record_pause, "field 'mBtnRecordPause' and method 'toggleRecordPause'");
    target.mBtnRecordPause = Utils.castView(view, R.id.btn_record_pause, "field 'mBtnRecordPause'", ImageButton.class);
    viewRecordPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleRecordPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_list_stop, "field 'mBtnListStop' and method 'toggleListStop'");
    target.mBtnListStop = Utils.castView(view, R.id.btn_list_stop, "field 'mBtnListStop'", ImageButton.class);
    viewListStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleListStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'shareRecording'");
    target.mBtnShare = Utils.castView(view, R.id.btn_share, "field 'mBtnShare'", ImageButton.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'deleteRecording'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", ImageButton.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteRecording();
      }
    });
  }

  @Override
  public void unbind() {
    VoiceRecorder target = this.target;
    // A second unbind fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordNameTextView = null;
    target.mContentLayout = null;
    target.mStatusView = null;
    target.mTimerView = null;
    target.mBtnSettingsRestart = null;
    target.mBtnRecordPause = null;
    target.mBtnListStop = null;
    target.mBtnShare = null;
    target.mBtnDelete = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    viewSettingsRestart.setOnClickListener(null);
    viewSettingsRestart = null;
    viewRecordPause.setOnClickListener(null);
    viewRecordPause = null;
    viewListStop.setOnClickListener(null);
    viewListStop = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;

    // The base binding clears its own fields last.
    super.unbind();
  }
}
