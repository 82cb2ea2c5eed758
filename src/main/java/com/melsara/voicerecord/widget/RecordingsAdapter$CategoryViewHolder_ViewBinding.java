/*
 * Looks up the header row's TextView in the inflated view, stores it in the holder's category
 * field, and clears that field again on unbind.
 */
package com.melsara.voicerecord.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsara.voicerecord.R;

public class RecordingsAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private RecordingsAdapter.CategoryViewHolder target;

  public RecordingsAdapter$CategoryViewHolder_ViewBinding(RecordingsAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    target.category = Utils.findRequiredViewAsType(source, R.id.record_category, "field 'category'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordingsAdapter.CategoryViewHolder target = this.target;
    // The target is nulled before the field is cleared, so a second unbind throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.category = null;
  }
}
