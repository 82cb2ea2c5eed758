/*
 * Wires a recording row's eight views into the matching RecordViewHolder fields by resource id
 * when constructed. It sets them all back to null on unbind, after which the binding cannot be
 * reused.
 */
package com.melsara.voicerecord.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsara.voicerecord.R;

public class RecordingsAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  private RecordingsAdapter.RecordViewHolder target;

  public RecordingsAdapter$RecordViewHolder_ViewBinding(RecordingsAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is absent from source, so a layout lacking
    // any of these views fails here, before RecordViewHolder sets its listeners; the quoted field
    // name goes into that error message.
    target.iconContainer = Utils.findRequiredViewAsType(source, R.id.record_icon_container, "field 'iconContainer'", FrameLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.record_icon, "field 'icon'", TextView.class);
    target.iconCheck = Utils.findRequiredViewAsType(source, R.id.record_icon_check, "field 'iconCheck'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.record_name, "field 'name'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.record_duration, "field 'duration'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.record_size, "field 'size'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.record_date, "field 'date'", TextView.class);
    target.menuIcon = Utils.findRequiredViewAsType(source, R.id.record_menu, "field 'menuIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecordingsAdapter.RecordViewHolder target = this.target;
    // A second call finds target null and throws, so the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconContainer = null;
    target.icon = null;
    target.iconCheck = null;
    target.name = null;
    target.duration = null;
    target.size = null;
    target.date = null;
    target.menuIcon = null;
  }
}
