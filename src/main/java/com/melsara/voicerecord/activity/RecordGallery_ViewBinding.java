/*
 * Connects the four views and the popup icon color of RecordGallery to the given source view,
 * after the parent binding has done its part. unbind sets them back to null and then calls the
 * parent unbind.
 */
package com.melsara.voicerecord.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.melsara.voicerecord.R;

public class RecordGallery_ViewBinding extends BaseActivity_ViewBinding {
  private RecordGallery target;

  public RecordGallery_ViewBinding(RecordGallery target, View source) {
    super(target, source);

    this.target = target;

    // The call fails if the id is missing or the view is of another type; the quoted text names
    // the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.media_player, "field 'mPlayerContainer'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.record_list, "field 'mRecyclerView'", RecyclerView.class);

    Context context = source.getContext();
    target.mPopupMenuIconColor = ContextCompat.getColor(context, R.color.popup_menu_icon_color);
  }

  @Override
  public void unbind() {
    RecordGallery target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mEmptyLayout = null;
    target.mPlayerContainer = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}
